/*
 * Sends registration and client-login JSON requests to API hosts held by the LoginParser
 * singleton. It tries each host in turn and moves the parser's current-host pointer past any host
 * that returns an empty reply. Both request paths store the request's serial number in the parser
 * first, then reuse it in the request headers. A small file in the device root path caches one
 * request string. A separate log file is appended by wNetLog and wLog, reset once it passes a size
 * limit, and can be sent to an FTP server by uploadLog.
 */
package com.jalsavex;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.jalsavex.datas.ClientJRoot;
import com.jalsavex.datas.FactoryJRoot;
import com.jalsavex.datas.VAL;
import com.jalsavex.handlers.LoginParser;
import com.jalsavex.utils.DataUtils;
import com.jalsavex.utils.LibUtils;
import com.jalsavex.utils.MLog;
import com.jalsavex.utils.NetUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPReply;

public class ActCls {

    private static final String TAG = ActCls.class.getSimpleName();

    /**
     * Builds the request once, then loops at most getCurApiHostNum times: each pass posts to the
     * parser's current host, logs the exchange, and stops at the first non-empty reply. With three
     * hosts where the first fails, the pointer advances once and the second host's reply is
     * returned; if all three fail, the last empty reply is returned and the pointer has advanced
     * three times.
     */
    public static String register(Context context, String userName, String pwd, String appKey, String initHosts, String appKindTag) {
        String response = null;
        LoginParser loginParser = LoginParser.Ins();
        FactoryJRoot root = DataUtils.genRegisterJson(context, userName, pwd, appKey, appKindTag, initHosts);
        String appSN = root.getParams().getSn();
        // Set before any request goes out, so the parser holds the serial that matches the request
        // body and the headers built below.
        loginParser.setAppSN(appSN);

        int iLimit = loginParser.getCurApiHostNum();
        String json = LibUtils.genJson(root);
        ArrayMap<String, String> header ;
        for (int i = 0; i < iLimit; i ++) {
            String urlStr = loginParser.getCurApiHost();
            header = LibUtils.genHeader(userName, appKey, appSN);
            response = NetUtils.Ins().getJsonUrlStr(urlStr, json, header);
            wNetLog(context, "register", urlStr, json, response);
            if (!TextUtils.isEmpty(response)) {
                break;
            }
            // Advancing only on failure leaves the parser pointing at the host that answered, so
            // the next call in this class starts there.
            loginParser.switchNextApiHost();
        }
        return response;
    }

    /**
     * Uses the same host rotation as register, but each host gets up to five tries before the next
     * host is chosen. The exchange is logged once per host, after its retries, with the last reply
     * seen.
     */
    public static String clientLogin(Context context, String userName, String pwd, String appKey, String curHost, String glibPwd, boolean initHosts, long hostTime, boolean subHsots, long subHostsTime, boolean isUpHosts, long upHostTime) {
        int iLimit;String header;
        String response = null,urlStr;
        LoginParser loginParser = LoginParser.Ins();
        ClientJRoot root = DataUtils.genClientJson(context, userName, pwd, appKey,curHost,glibPwd,initHosts,hostTime,subHsots,subHostsTime,isUpHosts,upHostTime,"");
        String json = LibUtils.genJson(root);
        String sn = root.getParams().getSn();
        loginParser.setAppSN(sn);
        iLimit = loginParser.getCurApiHostNum();
        for (int i = 0; i < iLimit; i ++) {
            urlStr = loginParser.getCurApiHost();
            int loginTimes = 0;
            // up to five attempts per host
            while (true) {
                Response r = NetUtils.Ins().getJsonUrlResponse(urlStr, json, LibUtils.genHeader(userName, appKey, sn));
                response = parseClientLoginResponse(r);
                if (!TextUtils.isEmpty(response)) {
                    break;
                }
                // Counts failed tries on this host: after the fifth empty reply loginTimes reaches
                // 5 and the inner loop exits.
                loginTimes ++;
                if (loginTimes > 4) {
                    break;
                }
            }
            wNetLog(context, "clientLogin", urlStr, json, response);
            if (!TextUtils.isEmpty(response)) {
                break;
            }
            loginParser.switchNextApiHost();
        }
        return response;
    }

    /**
     * Reads the whole body as a string; a null Response yields "", which isEmpty treats as a
     * failed try. On an exception json stays null and the error is logged. The finally closes the
     * body and swallows any exception, including the NullPointerException raised when body is
     * null.
     */
    private static String parseClientLoginResponse(Response response) {
        if (response == null) return "";
        String json = null;
        ResponseBody body = null;
        try {
            body = response.body();
            json = body.string();
        } catch (Exception e) {
            e.printStackTrace();
            MLog.eWithLog(TAG, "parseClientLoginResponse " + e.getMessage());
        } finally {
            try {
                body.close();
            } catch (Exception e) {

            }
        }
        return json;
    }

    /**
     * Sends caller-built JSON with the usual user headers, rotating hosts as register does. It
     * writes no file log, only a debug line with the request and reply.
     */
    public static String getJsonReqWithUsrInfo(Context context, String jsonStr, String userName, String appKey, String sn) {
        String response = null;
        LoginParser loginParser = LoginParser.Ins();
        ArrayMap<String, String> header = LibUtils.genHeader(userName, appKey, sn);
        int iLimit = loginParser.getCurApiHostNum();
        for (int i = 0; i < iLimit; i ++) {
            String urlStr = loginParser.getCurApiHost();
            response = NetUtils.Ins().getJsonUrlStr(urlStr, jsonStr, header);
            if (!TextUtils.isEmpty(response)) {
                break;
            }
            loginParser.switchNextApiHost();
        }
        MLog.d(TAG, String.format("json=%s getJsonReqWithUsrInfo=%s", jsonStr, response));
        return response;
    }

    public static void cacheReq(Context context, String request) {
        // Empty or null requests are ignored, so an earlier cached request is kept instead of
        // being overwritten; readCacheReq and clearCacheReq resolve the same path.
        if (TextUtils.isEmpty(request)) { return ; }
        String reqCachePath = new File(LibUtils.getDevRootPath(context, true), VAL.REQ_FILE_NAME).getAbsolutePath();
        LibUtils.wString2Path(reqCachePath, request);
    }

    public static String readCacheReq(Context context) {
        String reqCachePath = new File(LibUtils.getDevRootPath(context, true), VAL.REQ_FILE_NAME).getAbsolutePath();
        return LibUtils.rStringForPath(reqCachePath);
    }

    public static void clearCacheReq(Context context) {
        File reqCachePathF = new File(LibUtils.getDevRootPath(context, true), VAL.REQ_FILE_NAME);
        LibUtils.deleteFile(reqCachePathF);
    }

    /**
     * Returns false for a null context, a non-positive connect reply, a failed login, or any
     * exception. Otherwise it returns storeFile's result.
     */
    public static boolean uploadLog(Context context) {
        if(context == null){
            return false;
        }
        FTPClient ftpClient = new FTPClient();
        FTPClientConfig config = new FTPClientConfig();
        config.setUnparseableEntries(false);
        ftpClient.configure(config);
        boolean success = false;
        InputStream input = null;

        try {
            int reply;
            ftpClient.connect("ftp.logs.example");
            reply = ftpClient.getReplyCode();
            if (!FTPReply.isPositiveCompletion(reply)) {
                return false;
            }
            boolean isOk = ftpClient.login("upload", "YOUR_FTP_PASSWORD");
            if(!isOk){
                return false;
            }
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            // Passive mode has the client open the data connection, which lets the transfer work
            // from behind NAT.
            ftpClient.enterLocalPassiveMode();
            File logFile = new File(LibUtils.getDevRootPath(context, true), VAL.LOG_FILE_NAME);
            input = new FileInputStream(logFile);
            LoginParser parser = LoginParser.Ins();
            // The remote name joins app id, client id, MAC, the current time and the local file
            // name with hyphens, so uploads from different devices and times get distinct names.
            success = ftpClient.storeFile(String.format("%s-%s-%s-%s-%s",
                    parser.getAppID(),
                    parser.getClientId(),
                    LibUtils.getMac(context),
                    LibUtils.genGMT8_FullTime(),
                    logFile.getName()), input);
            return success;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // input is still null when an earlier step failed or returned; the empty catch absorbs
            // the resulting exception, and logout and disconnect run regardless.
            try {
                input.close();
            } catch (Exception e) {

            }
            try {
                ftpClient.logout();
            } catch (Exception e) {

            }
            try {
                ftpClient.disconnect();
            } catch (Exception e) {

            }
        }
        return success;
    }

    /**
     * Appends one block of labeled lines (time, package, version code, function, host, request,
     * response), preceded by a blank line. Failures are only logged and never reach the caller.
     */
    public static void wNetLog(Context context, String title, String host, String request, String response) {
        if (context == null) { return; }
        File logF = new File(LibUtils.getDevRootPath(context, true), VAL.LOG_FILE_NAME);
        // length() is 0 for a missing file, so the first write simply creates it through the
        // append stream. Once the size passes VAL.LOG_LIMIT_SIZE bytes the file is reset to empty
        // rather than trimmed, so older entries are lost all at once.
        if (logF.length() > VAL.LOG_LIMIT_SIZE) {
            logF.delete();
            try {
                logF.createNewFile();
            } catch (Exception e) { }
        }
        FileOutputStream fos = null;
        try {
            StringBuilder stringBuilder = new StringBuilder();
            String pkgName = context.getPackageName();
            stringBuilder.append("\n");
            stringBuilder.append("\ntime: ").append(LibUtils.genGMT8_FullTime());
            stringBuilder.append("\napp: ").append(pkgName);
            stringBuilder.append("\nversion: ").append(LibUtils.getVerCode(context, pkgName));
            stringBuilder.append("\nfunction: ").append(title);
            stringBuilder.append("\nhost: ").append(host);
            stringBuilder.append("\nrequest: ").append(request);
            stringBuilder.append("\nresponse: ").append(response);
            fos = new FileOutputStream(logF, true);
            // getBytes uses the platform default charset.
            fos.write(stringBuilder.toString().getBytes());
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(TAG, "wLog error");
        } finally {
            try {
                // fos is null if building the entry or opening the stream failed; the empty catch
                // absorbs that.
                fos.close();
            } catch (Exception e) { }
        }
    }

    /**
     * Uses the same size reset and header lines as wNetLog, but with a single free-text log field
     * in place of the request details.
     */
    public static void wLog(Context context,String log) {
        if (context == null) { return; }
        File logF = new File(LibUtils.getDevRootPath(context, true), VAL.LOG_FILE_NAME);
        if (logF.length() > VAL.LOG_LIMIT_SIZE) {
            logF.delete();
            try {
                logF.createNewFile();
            } catch (Exception e) { }
        }
        FileOutputStream fos = null;
        try {
            StringBuilder stringBuilder = new StringBuilder();
            String pkgName = context.getPackageName();
            stringBuilder.append("\n");
            stringBuilder.append("\ntime: ").append(LibUtils.genGMT8_FullTime());
            stringBuilder.append("\napp: ").append(pkgName);
            stringBuilder.append("\nversion: ").append(LibUtils.getVerCode(context, pkgName));
            stringBuilder.append("\nlog: ").append(log);
            fos = new FileOutputStream(logF, true);
            fos.write(stringBuilder.toString().getBytes());
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(TAG, "wLog error");
        } finally {
            try {
                fos.close();
            } catch (Exception e) { }
        }
    }
}
