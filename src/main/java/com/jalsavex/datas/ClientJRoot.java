/*
 * Builds the body of a login request. The constructor fixes the method name client.login in the
 * inherited envelope and attaches an empty Params, which the caller fills through the setters
 * before the whole root is turned into JSON. SerializedName gives the snake_case keys the JSON
 * carries, and sn is the only field that can also be read back.
 */
package com.jalsavex.datas;

import com.google.gson.annotations.SerializedName;

/**
 * JSON root of the client login request.
 */
public class ClientJRoot extends JRoot<ClientJRoot.Params> {

    public ClientJRoot() {
        // Params starts with null strings, false flags and zero stamps, so any field the caller
        // never sets goes out with those values.
        super("client.login", new Params());
    }

    public static class Params {
        /**
         * Keys differ from the Java names only where SerializedName says so; password, sn, token
         * and info keep their field names.
         */
        @SerializedName("app_id")
        private String appId;
        @SerializedName("client_id")
        private String clientId;
        private String password;
        private String sn;
        @SerializedName("live_list")
        private boolean liveList;
        @SerializedName("live_time_stamp")
        private long liveTimeStamp;
        @SerializedName("dvr_list")
        private boolean dvrList;
        @SerializedName("dvr_time_stamp")
        private long dvrTimeStamp;
        @SerializedName("store_list")
        private boolean storeList;
        @SerializedName("store_time_stamp")
        private long storeTimeStamp;
        private String token;
        private String info;

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        public String getSn() {
            return sn;
        }

        public void setLiveList(boolean liveList) {
            this.liveList = liveList;
        }

        public void setLiveTimeStamp(long liveTimeStamp) {
            this.liveTimeStamp = liveTimeStamp;
        }

        public void setDvrList(boolean dvrList) {
            this.dvrList = dvrList;
        }

        public void setDvrTimeStamp(long dvrTimeStamp) {
            this.dvrTimeStamp = dvrTimeStamp;
        }

        public void setStoreList(boolean storeList) {
            this.storeList = storeList;
        }

        public void setStoreTimeStamp(long storeTimeStamp) {
            this.storeTimeStamp = storeTimeStamp;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setInfo(String info) {
            this.info = info;
        }
    }
}
