/*
 * Builds the body of a device registration request. The constructor fixes factory.register as the
 * method and attaches an empty Params, which the caller fills before serialization. Only sn can be
 * read back, and only appId and clientId are renamed for JSON.
 */
package com.jalsavex.datas;

import com.google.gson.annotations.SerializedName;

/**
 * JSON root of the device registration request.
 */
public class FactoryJRoot extends JRoot<FactoryJRoot.Params> {

    public FactoryJRoot() {
        super("factory.register", new Params());
    }

    public static class Params {
        @SerializedName("app_id")
        private String appId;
        @SerializedName("client_id")
        private String clientId;
        /**
         * This method is a params field, separate from the envelope's method name set in the
         * constructor.
         */
        private String method;
        private String key;
        private String sn;
        private String init;

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public void setMethod(String method) {
            this.method = method;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        public String getSn() {
            return sn;
        }

        public void setInit(String init) {
            this.init = init;
        }
    }
}
