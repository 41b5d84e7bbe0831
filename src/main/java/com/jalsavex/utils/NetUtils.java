/*
 * Wraps one shared OkHttpClient for blocking HTTP calls that return the raw Response, its body, or
 * the body read as a String. The client is built once, when Ins() first constructs the lazily
 * created singleton, so every request uses the same 15-second timeouts and no connection-failure
 * retry. The methods that return a String read the whole body, close it in a finally block and
 * return null on any exception. pUrl, getUrlBody and getJsonUrlResponse hand back the open
 * Response or body instead. Each call blocks the calling thread until the exchange finishes or
 * times out.
 */
package com.jalsavex.utils;

import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CipherSuite;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class NetUtils {

    /**
     * Volatile so that the double-checked locking in Ins() shows other threads a fully constructed
     * instance.
     */
    private static volatile NetUtils netUtils;

    /**
     * Static and assigned by initNetTools while the singleton is constructed, so it stays null
     * until Ins() has been called once.
     */
    private static OkHttpClient ohc;

    private static final String TAG = NetUtils.class.getSimpleName();

    private NetUtils() {
        initNetTools();
    }

    /**
     * Double-checked locking. The outer null check skips the lock once the instance exists, and
     * the inner one stops two threads that both saw null from each building a client.
     */
    public static NetUtils Ins() {
        if (netUtils == null) {
            synchronized (NetUtils.class) {
                if (netUtils == null) {
                    netUtils = new NetUtils();
                }
            }
        }
        return netUtils;
    }

    private void initNetTools() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //设置超时
        builder.connectTimeout(15, TimeUnit.SECONDS).writeTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS);
        // With retry off, a failed connection reaches the caller's catch block as an exception
        // instead of OkHttp trying again on its own.
        builder.retryOnConnectionFailure(false);
        ohc = builder.build();
    }

    /**
     * Issues a GET and returns the open Response. Any exception yields null, so callers must check
     * for null and are responsible for closing the body.
     */
    public Response pUrl(String url) {

        Request request = new Request.Builder().url(url).build();
        Response response = null;
        try {
            response = ohc.newCall(request).execute();
        } catch (Exception e) {
        }
        return response;
    }

    /**
     * Returns the body of pUrl's response without reading or closing it, so the caller must
     * consume and close it. Returns null when the request failed.
     */
    public ResponseBody getUrlBody(String url) {
        MLog.d(TAG, "getUrlBody " + url);
        ResponseBody rb = null;
        Response response = pUrl(url);
        if (response != null) {
            rb = response.body();
        }
        return rb;
    }

    /**
     * POSTs jsonStr as a UTF-8 application/json body and returns the response text whatever the
     * status code is, since the code is only logged. Returns null on a network error or a read
     * failure.
     */
    public String getJsonUrlStr(String url, String jsonStr) {
        MLog.d(TAG, String.format("url=%s jsonStr=%s", url, jsonStr));

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = FormBody.create(JSON, jsonStr);
        Request request = new Request.Builder().url(url).post(requestBody).build();
        ResponseBody rb = null;
        try {
            Response response = ohc.newCall(request).execute();
            int code = response.code();
            MLog.d(TAG, String.format("url=%s code=%d", url, code));
            rb = response.body();
            // string() reads the whole body into memory, and the finally block closes the body
            // after the return value has been computed.
            return rb.string();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rb != null) {
                try {
                    rb.close();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    /**
     * Sends the same JSON POST as the two-argument version, plus request headers from the map.
     * Entries whose value is null or empty are skipped rather than sent.
     */
    public String getJsonUrlStr(String url, String jsonStr, ArrayMap<String, String> header) {
        MLog.d(TAG, String.format("url=%s jsonStr=%s", url, jsonStr));
        Response response = null;
        Request.Builder builder = new Request.Builder();
        int hsize = header == null ? 0 : header.size();
        if (hsize > 0) {
            for (String key : header.keySet()) {
                if (!TextUtils.isEmpty(header.get(key))) {
                    builder.addHeader(key, header.get(key));
                }
            }
        }
        StringBuilder t = new StringBuilder();
        t.append("header;");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = FormBody.create(JSON, jsonStr);
        Request request = builder.url(url).post(requestBody).build();
        ResponseBody rb = null;
        try {
            response = ohc.newCall(request).execute();
            Headers respHeader = response.headers();
            int size = respHeader.size();
            // Walks the response headers by index and logs each name. The values of Token, Userid
            // and Userpwd, matched case-sensitively, are appended to t after its "header;" prefix,
            // for example "header;abc;42;".
            for (int i = 0; i < size; i++) {
                String name = respHeader.name(i);
                // get(name) returns the last value for that name, so a header that appears twice
                // gives the same value at both of its indexes.
                String value = respHeader.get(name);
                Log.d(TAG, String.format("response headerName=%s", name));
                if (!TextUtils.isEmpty(value)) {
                    if (name.equals("Token")) {
                        t.append(value);
                        t.append(";");
                    } else if (name.equals("Userid")) {
                        t.append(value);
                        t.append(";");
                    } else if (name.equals("Userpwd")) {
                        t.append(value);
                        t.append(";");
                    }
                }
            }
            int code = response.code();
            MLog.d(TAG, String.format("url=%s code=%d", url, code));
            rb = response.body();
            return rb.string();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rb != null) {
                try {
                    rb.close();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    /**
     * Builds the same headered JSON POST but returns the Response unread. The caller owns the body
     * and must close it. Returns null on any exception.
     */
    public Response getJsonUrlResponse(String url, String jsonStr, ArrayMap<String, String> header) {
        MLog.d(TAG, String.format("getJsonUrlResponse url=%s jsonStr=%s", url, jsonStr));
        Response response = null;
        Request.Builder builder = new Request.Builder();
        int hsize = header == null ? 0 : header.size();
        if (hsize > 0) {
            for (String key : header.keySet()) {
                if (!TextUtils.isEmpty(header.get(key))) {
                    builder.addHeader(key, header.get(key));
                }
            }
        }
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = FormBody.create(JSON, jsonStr);
        Request request = builder.url(url).post(requestBody).build();
        try {
            response = ohc.newCall(request).execute();
            return response;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends a GET when formParams is null or empty and otherwise a POST with form-encoded params.
     * Unlike the JSON methods, header values are added without an empty check. For params a=1 and
     * b=2 the body is a=1&b=2, in the map's iteration order.
     */
    public String getUrlStr(String url, ArrayMap<String, String> headers, ArrayMap<String, String> formParams) {
        Request.Builder builder = new Request.Builder();
        int hsize = headers == null ? 0 : headers.size();
        if (hsize > 0) {
            for (String name : headers.keySet()) {
                builder.addHeader(name, headers.get(name));
            }
        }

        int fsize = formParams == null ? 0 : formParams.size();
        if (fsize > 0) {
            // 有form
            FormBody.Builder formBuilder = new FormBody.Builder();
            for (String key : formParams.keySet()) {
                formBuilder.add(key, formParams.get(key));
            }
            FormBody formBody = formBuilder.build();
            builder = builder.post(formBody);
        }
        // An invalid url makes build() throw here, outside the try, so that exception reaches the
        // caller.
        Request request = builder.url(url).build();
        ResponseBody body = null;
        try {
            Response response = ohc.newCall(request).execute();
            body = response.body();
            return body.string();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (body != null) {
                try {
                    body.close();
                } catch (Exception ignored) {

                }
            }
        }
        return null;
    }


    /**
     * Sends a GET through pUrl and returns the body text, or null. A failed request leaves resp
     * null, and the exception this causes is caught the same way as a read failure.
     */
    public String getUrlStr(String url) {

        Response resp = pUrl(url);
        ResponseBody body = null;
        try {
            body = resp.body();
            return body.string();
        } catch (Exception e) {
        } finally {
            if (body != null) {
                body.close();
            }
        }
        return null;
    }

    /**
     * Exposes the shared client so callers can run their own requests with the same timeout and
     * retry settings. Returns null until Ins() has run.
     */
    public OkHttpClient getOhc() {
        return ohc;
    }

    /**
     * Builds a TLS socket factory from a context that uses only the given trust manager. The null
     * arguments select the default key managers and source of randomness.
     */
    private SSLSocketFactory defaultSslSocketFactory(X509TrustManager trustManager) throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, new TrustManager[]{trustManager}, null);
        return sslContext.getSocketFactory();
    }

    /**
     * Returns the platform's default trust manager. Passing a null KeyStore makes the factory use
     * the system's trusted CAs, and any result other than exactly one X509TrustManager is rejected
     * with an IllegalStateException that lists what was found.
     */
    private X509TrustManager defaultTrustManager() throws GeneralSecurityException {
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init((KeyStore) null);
        TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
        if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
            throw new IllegalStateException("Unexpected default trust managers:"
                    + Arrays.toString(trustManagers));
        }
        return (X509TrustManager) trustManagers[0];
    }

    /**
     * Maps each OkHttp CipherSuite to its JSSE name and keeps the list order, so a two-suite list
     * yields a two-element array.
     */
    private String[] javaNames(List<CipherSuite> cipherSuites) {
        String[] result = new String[cipherSuites.size()];
        for (int i = 0, size = result.length; i < size; i++) {
            result[i] = cipherSuites.get(i).javaName();
        }
        return result;
    }


}
