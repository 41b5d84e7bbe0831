/*
 * Builds the body of the vod.common request. The constructor fixes that method name in the
 * inherited envelope and attaches an empty Params, which the caller fills through write-only
 * setters. Only app_id and client_id are renamed; password, sn and token keep their field names in
 * the JSON.
 */
package com.jalsavex.vod.json;

import com.google.gson.annotations.SerializedName;
import com.jalsavex.datas.JRoot;

/**
 * JSON root of the common VOD request.
 */
public class VODJRoot extends JRoot<VODJRoot.Params> {

    public VODJRoot() {
        super("vod.common", new Params());
    }

    public static class Params {
        @SerializedName("app_id")
        private String appId;
        @SerializedName("client_id")
        private String clientId;
        private String password;
        private String sn;
        private String token;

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

        public void setToken(String token) {
            this.token = token;
        }
    }
}
