/*
 * Collects static helpers used across the library: posting Handler messages, reading and writing
 * small text files, formatting the current time, building JSON and request headers, and reading
 * device data (MAC, signing certificate digest, package versions, connectivity). It also downloads
 * a URL to a file, installs an APK, and asks a lookup service for the public address and place.
 * Most helpers log a failure and return a fallback value instead of throwing. The file, download
 * and install helpers share the private copy loop, and the download and lookup go through
 * NetUtils.
 */
package com.jalsavex.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Response;

/**
 * Static helpers of the library: handler messages, files, device data, HTTP download and install.
 */
public class LibUtils {
    private static final String TAG = LibUtils.class.getSimpleName();
    /**
     * Queried by getPubIP, whose reply must be a JSON object with ip and place strings.
     */
    private static final String PUB_IP_URL = "http://ip.lookup.example/json";
    /**
     * Fallback of getMac when neither the sysfs files nor the network interfaces give an address.
     */
    private static final String NO_MAC = "00:00:00:00:00:00";
    /**
     * Action of the broadcast that an install session's commit sends; the intent is limited to
     * this app's package.
     */
    private static final String INSTALL_ACTION = "com.jalsavex.action.INSTALL_RESULT";

    public static void sendMsg(Handler handler, int what) {
        // A zero delay posts the message at once.
        sendMsg(handler, what, 0);
    }

    public static void sendMsg(Handler handler, int what, long delayMs) {
        // A null handler makes every sendMsg overload do nothing, so callers may post after their
        // handler is cleared.
        if (handler != null) {
            handler.sendEmptyMessageDelayed(what, delayMs);
        }
    }

    public static void sendMsg(Handler handler, Bundle data, int what) {
        if (handler != null) {
            // obtainMessage takes a Message from the pool with what set and its target already
            // this handler.
            Message msg = handler.obtainMessage(what);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    public static void sendMsg(Handler handler, Object obj, int what) {
        if (handler != null) {
            // Here obj travels in Message.obj rather than in a Bundle.
            handler.sendMessage(handler.obtainMessage(what, obj));
        }
    }

    /**
     * External storage root for sdcard, else the app's files folder; created when missing.
     */
    public static String getDevRootPath(Context context, boolean sdcard) {
        // With sdcard true the public external storage root is used; otherwise the app's internal
        // files folder is used.
        File dir = sdcard ? Environment.getExternalStorageDirectory() : context.getFilesDir();
        if (!dir.exists()) {
            // The mkdirs result is ignored, so the path is returned even when creation fails.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String rStringForPath(String path) {
        File file = new File(path);
        // A missing file and a read error both return null.
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            copy(in, bos);
            // toString decodes the bytes with the platform default charset.
            return bos.toString();
        } catch (Exception e) {
            MLog.e(TAG, "rStringForPath " + e.getMessage());
            return null;
        }
    }

    public static void wString2Path(String path, String text) {
        // FileOutputStream truncates an existing file, and the text is encoded in the platform
        // default charset; errors are only logged.
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes());
        } catch (Exception e) {
            MLog.e(TAG, "wString2Path " + e.getMessage());
        }
    }

    public static void deleteFile(File file) {
        if (file.exists()) {
            file.delete();
        }
    }

    public static String genGMT8_FullTime() {
        // The result has fourteen digits, year through second, in UTC+8 whatever the device zone
        // is set to; Locale.US keeps the digits ASCII.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return sdf.format(new Date());
    }

    public static String genJson(Object obj) {
        // A new default Gson is built on each call: fields are written under their names or
        // SerializedName values, and null fields are left out.
        return new Gson().toJson(obj);
    }

    public static ArrayMap<String, String> genHeader(String appId, String clientId, String sn) {
        // Null values are stored as given under the fixed header names Appid, Clientid and Sn.
        ArrayMap<String, String> header = new ArrayMap<>();
        header.put("Appid", appId);
        header.put("Clientid", clientId);
        header.put("Sn", sn);
        return header;
    }

    /**
     * eth0, then wlan0, then the first interface with a hardware address; NO_MAC when none.
     */
    public static String getMac(Context context) {
        // The kernel address file of eth0 is read before wlan0, so a wired address wins when both
        // exist.
        for (String name : new String[]{"eth0", "wlan0"}) {
            String mac = rStringForPath("/sys/class/net/" + name + "/address");
            // trim drops surrounding whitespace such as a trailing newline; a blank file falls
            // through to the next name.
            if (mac != null && !mac.trim().isEmpty()) {
                return mac.trim();
            }
        }
        try {
            // Reached only when both files give nothing. The first interface with a six-byte
            // hardware address wins, in the order the system lists them.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] addr = ni.getHardwareAddress();
                if (addr != null && addr.length == 6) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : addr) {
                        // Each byte becomes two lower-case hex digits joined by colons; %02x on a
                        // negative byte prints its unsigned value, so byte -1 gives ff.
                        sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
                    }
                    return sb.toString();
                }
            }
        } catch (Exception e) {
            MLog.e(TAG, "getMac " + e.getMessage());
        }
        return NO_MAC;
    }

    /**
     * Lower-case MD5 hex of the app's first signing certificate, "" when there is none.
     */
    public static String getSign(Context context) {
        try {
            // GET_SIGNATURES gives the certificates the app was signed with, and only the first
            // one is hashed.
            Signature[] signs = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures;
            if (signs == null || signs.length == 0) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            // Hashes the certificate's encoded bytes and writes each of the 16 digest bytes as two
            // hex digits, giving 32 characters.
            for (byte b : MessageDigest.getInstance("MD5").digest(signs[0].toByteArray())) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            MLog.e(TAG, "getSign " + e.getMessage());
            // Any failure, including a missing MD5 provider, also yields an empty string.
            return "";
        }
    }

    public static int getVerCode(Context context, String pkg) {
        PackageInfo info = getPkgInfo(context, pkg);
        // 0 stands for a package that is not installed, so it compares as lower than any positive
        // version code.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVerName(Context context, String pkg) {
        PackageInfo info = getPkgInfo(context, pkg);
        return info == null ? "" : info.versionName;
    }

    /**
     * Flags 0 asks only for the basic package data. Only NameNotFoundException is caught, and it
     * becomes null.
     */
    private static PackageInfo getPkgInfo(Context context, String pkg) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isNetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service or an active network this reports false; isConnected also
        // needs the network to be fully connected, not just connecting.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Downloads url to path; false, with no file left, unless a 2xx body was written whole.
     */
    public static boolean wNet2Path(String url, String path) {
        // A null response from pUrl returns false before any file is created.
        Response response = NetUtils.Ins().pUrl(url);
        if (response == null) {
            return false;
        }
        File file = new File(path);
        // Declaring the response as a resource closes it, and with it its body, together with the
        // file stream on every branch.
        try (Response r = response; OutputStream out = new FileOutputStream(file)) {
            // A status outside 2xx falls out of the try and reaches the delete below, as does any
            // exception during the copy.
            if (r.isSuccessful()) {
                copy(r.body().byteStream(), out);
                return true;
            }
        } catch (Exception e) {
            MLog.e(TAG, "wNet2Path " + e.getMessage());
        }
        // Reached only on failure; it removes the partial or empty file that FileOutputStream
        // created.
        file.delete();
        return false;
    }

    /**
     * Installs the APK through a PackageInstaller session; the result goes to a broadcast.
     */
    public static void installAPKUseSys(Context context, String apkPath) {
        File apk = new File(apkPath);
        try {
            PackageInstaller installer = context.getPackageManager().getPackageInstaller();
            // MODE_FULL_INSTALL treats the APK as the whole package rather than adding splits to
            // an installed one.
            int sessionId = installer.createSession(new PackageInstaller.SessionParams(
                    PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            try (PackageInstaller.Session session = installer.openSession(sessionId)) {
                try (InputStream in = new FileInputStream(apk);
                     OutputStream out = session.openWrite(apk.getName(), 0, apk.length())) {
                    copy(in, out);
                    // fsync makes sure the written bytes are persisted before the commit.
                    session.fsync(out);
                }
                Intent intent = new Intent(INSTALL_ACTION).setPackage(context.getPackageName());
                // Using sessionId as the request code keeps each session's PendingIntent distinct;
                // FLAG_MUTABLE lets the installer add its status extras to the intent.
                PendingIntent pi = PendingIntent.getBroadcast(context, sessionId, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                // commit returns at once. Success or failure arrives later as the INSTALL_ACTION
                // broadcast, and the try block closes the session afterwards.
                session.commit(pi.getIntentSender());
            }
        } catch (Exception e) {
            MLog.eWithLog(TAG, "installAPKUseSys " + apkPath + " " + e.getMessage());
        }
    }

    /**
     * {ip, place} from the lookup service; {"xxx.xxx.xxx.xxx", "xxx"} when it fails.
     */
    public static String[] getPubIP() {
        try {
            // A reply that is not a JSON object, or that fails to parse, throws into the catch
            // below.
            JsonObject obj = JsonParser.parseString(NetUtils.Ins().getUrlStr(PUB_IP_URL)).getAsJsonObject();
            String ip = JsonHelper.getAsString(obj, "ip");
            String place = JsonHelper.getAsString(obj, "place");
            // Both fields must be non-empty; if one is missing, the placeholder pair is returned
            // rather than a half-filled result.
            if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(place)) {
                return new String[]{ip, place};
            }
        } catch (Exception e) {
            MLog.e(TAG, "getPubIP " + e.getMessage());
        }
        // The placeholder has the same two-element shape, so callers can read [0] and [1] without
        // a check.
        return new String[]{"xxx.xxx.xxx.xxx", "xxx"};
    }

    private static void copy(InputStream in, OutputStream out) throws Exception {
        // Reads up to 8 KiB at a time until the end of the stream. Neither stream is closed here;
        // closing is left to the caller.
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
