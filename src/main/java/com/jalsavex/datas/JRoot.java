package com.jalsavex.datas;

import com.jalsavex.BuildConfig;

/**
 * JSON root shared by the server requests: the envelope, the method name and the params.
 */
public class JRoot<P> {
    private final System system = new System();
    private final String method;
    private final P params;

    protected JRoot(String method, P params) {
        this.method = method;
        this.params = params;
    }

    public System getSystem() {
        return system;
    }

    public String getMethod() {
        return method;
    }

    public P getParams() {
        return params;
    }

    /**
     * Request envelope: nonce, time, sign, API version and client kind.
     */
    public static class System {
        private String nonce;
        private String time;
        private String sign;
        private String ver = BuildConfig.SER_API_VERSION;
        private String from = BuildConfig.FROM;

        public void setNonce(String nonce) {
            this.nonce = nonce;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }
    }
}
