/*
 * Builds signed request bodies and keeps saved credentials for the library. A device fingerprint
 * made of Build.SERIAL, the MAC from LibUtils and the CPU serial in /proc/cpuinfo is hashed with
 * LibUtils.getSign into an SN. Each request root gets a nonce, a time in seconds and an MD5 sign
 * over sn, appKey, nonce, time and method, while values such as the SN go out RSA-encrypted with
 * the public key from assets. Credentials are kept in a file as AES-encrypted, newline-separated
 * client id, password and token. wUsr writes that file, and rUsr reads it into the LoginParser
 * singleton, which genCommonVodJsonForLoginParser then reads.
 */
package com.jalsavex.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.jalsavex.datas.ClientJRoot;
import com.jalsavex.datas.FactoryJRoot;
import com.jalsavex.handlers.LoginParser;
import com.jalsavex.vod.json.VODJRoot;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;

public class DataUtils {
    private static final String TAG = DataUtils.class.getSimpleName();
    /**
     * Name of the file that genKey looks for at the root of each storage volume.
     */
    private static final String INIT_KEY_FILE_NAME = "init_key.txt";

    /**
     * Reads the whole assets entry pubkey as text, trimmed of surrounding whitespace, for use by
     * enSerData. Returns an empty string if the entry can't be opened or read.
     */
    public static String loadInnerPublicKey(Context mCxt) {
        BufferedInputStream is = null;
        String keyStr = "";
        try {
            is = new BufferedInputStream(mCxt.getAssets().open("pubkey"));
            byte[] bytes = new byte[is.available()];
            is.read(bytes);
            keyStr = new String(bytes).trim();
            MLog.d(TAG, "keyStr=" + keyStr);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Close errors are ignored. If opening failed, is is still null, and the resulting
            // exception is swallowed here as well.
            try {
                is.close();
            } catch (Exception e) {
            }
        }
        return keyStr;
    }

    /**
     * Like loadInnerPublicKey but for the assets entry private_key, and the text is returned
     * untrimmed.
     */
    public static String loadInnerPrivateKey(Context mCxt) {
        BufferedInputStream is = null;
        try {
            is = new BufferedInputStream(mCxt.getAssets().open("private_key"));
            final byte[] bytes = new byte[is.available()];
            is.read(bytes);
            final String keyStr = new String(bytes);
            MLog.d(TAG, "keyStr=" + keyStr);
            return keyStr;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (Exception e) {
            }
        }
        return "";
    }

    /**
     * Returns serial.mac.cpuSerial, for example S1.AA:BB.0001. The CPU part is the text null when
     * no Serial line exists, and empty when reading the file or splitting the line throws.
     */
    public static StringBuilder genDevIdentity(Context mCxt) {
        final String serial = Build.SERIAL;
        final String mac = LibUtils.getMac(mCxt);
        StringBuilder sb = new StringBuilder();
        sb.append(serial).append(".").append(mac).append(".");
        BufferedReader bufferedReader = null;
        String cpuSerial = null;
        try {
            bufferedReader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = bufferedReader.readLine()) != null) {

                if (!TextUtils.isEmpty(line) && line.startsWith("Serial")) {
                    final String[] strings = line.split(":");
                    // Later Serial lines overwrite earlier ones, so the last one wins; Serial :
                    // 0001 gives 0001. A Serial line with no colon makes strings[1] throw, which
                    // the catch turns into an empty CPU serial.
                    cpuSerial = strings[1].trim();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            cpuSerial = "";
        } finally {
            try {
                bufferedReader.close();
            } catch (Exception e) {
            }
        }
        MLog.d(TAG, String.format("serial=%s\nmac=%s\ncpuSerial=%s", serial, mac, cpuSerial));
        return sb.append(cpuSerial);
    }

    /**
     * RSA-encrypts the string with the public key from assets and removes newlines from the
     * encoded result; any exception gives an empty string.
     */
    public static String enSerData(Context mCxt, String enStr) {
        try {
            final String enSerData = RSAUtils.encrypt(RSAUtils.loadPublicKeyByStr(DataUtils.loadInnerPublicKey(mCxt)), enStr.getBytes()).replaceAll("\n", "");
            MLog.d(TAG, "enSerData = " + enSerData);
            return enSerData;
        } catch (Exception e) {
            return "";
        }
    }



    /**
     * AES-encrypts with LibUtils.getSign as the key, giving Base64 text. deData reverses it with
     * the same key, so stored data reads back only while getSign returns the same value.
     */
    public static String enData(Context mCxt, String enStr) {
        try {
            final String enData = AESUtils.encrypt(LibUtils.getSign(mCxt), enStr);
            MLog.d(TAG, "enData = " + enData);
            return enData;
        } catch (Exception e) {
            return "";
        }
    }

    public static String deData(Context mCxt, String deStr) {
        try {
            //已加密的client_id client_ps token
            final String enCliUsr = deStr;
            final String deCliUsr = AESUtils.decrypt(LibUtils.getSign(mCxt), enCliUsr);
            MLog.d(TAG, "enData = " + deCliUsr);
            return deCliUsr;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Hashes the fingerprint plus LibUtils.getSign into 32 lowercase hex characters. The result
     * repeats across calls as long as those inputs do, unlike the per-request nonce and time.
     */
    public static String genSN(Context mCxt) {
        final String devId = genDevIdentity(mCxt).toString();
        final String appSign = LibUtils.getSign(mCxt);
        final String msg = devId + appSign;
        final String md5Msg = MD5Utils.en(msg, false);
        MLog.d(TAG, String.format("genSN=%s appSign=%s", md5Msg, appSign));
        return md5Msg;
    }

    /**
     * The parts are joined in the order sn, appKey, nonce, time, method with no separators. With
     * sn s, key k, nonce 12345678, time 12345 and method m, the hashed text is sk1234567812345m.
     */
    public static String genSign(String appKey, String sn, String nonce, String time, String method) {
        final StringBuilder sb = new StringBuilder();
        sb.append(sn).append(appKey).append(nonce).append(time).append(method);
        MLog.d(TAG, String.format("genSign=%s", sb));
        return MD5Utils.en(sb.toString(), false);
    }

    //FactoryJRoot
    public static FactoryJRoot genRegisterJson(Context mCxt, String appID, String appKey, String clientID, String method, String initKey) {
        // Nonce is the millisecond clock and time is the same reading in whole seconds: 12345678
        // ms gives nonce 12345678 and time 12345.
        long timeStart = System.currentTimeMillis();
        final String time = String.valueOf(timeStart / 1000);
        final String nonce = String.valueOf(timeStart);
        final FactoryJRoot root = new FactoryJRoot();
        final FactoryJRoot.Params params = root.getParams();
        final FactoryJRoot.System system = root.getSystem();
        system.setNonce(nonce);
        system.setTime(time);
        params.setAppId(appID);
        params.setClientId(TextUtils.isEmpty(clientID) ? "" : clientID);
        params.setMethod(method);
        final StringBuilder sb = new StringBuilder();
        // The registration key is the fingerprint joined to initKey with a dot, RSA-encrypted as a
        // whole.
        sb.append(genDevIdentity(mCxt)).append(".").append(initKey);
        final String key = enSerData(mCxt,sb.toString());
        //sn
        final String sn = genSN(mCxt);
        //sign
        final String sign = genSign(appKey, sn, nonce, time, root.getMethod());
        // The sign covers the plain SN, while the params carry the RSA-encrypted SN and initKey.
        // The sign uses root.getMethod(), not the method argument directly.
        params.setKey(key);
        params.setSn(enSerData(mCxt, sn));
        params.setInit(enSerData(mCxt, initKey));
        system.setSign(sign);

        return root;
    }

    //ClientJRoot
    public static ClientJRoot genClientJson(Context mCxt, String appID, String appKey, String clientID, String clientPs, String token, boolean liveList, long liveTimeStamp, boolean dvrList, long dvrTimeStamp, boolean storeList, long storeTimeStamp, String confName) {
        // Follows the timing, SN and sign scheme of genRegisterJson and adds credentials, the
        // three list flags with their timestamps, and confName as info. An empty id or password
        // becomes an empty string.
        long timeStart = System.currentTimeMillis();
        final String time = String.valueOf(timeStart / 1000);
        final String nonce = String.valueOf(timeStart);
        final ClientJRoot root = new ClientJRoot();
        final ClientJRoot.Params params = root.getParams();
        final ClientJRoot.System system = root.getSystem();
        //sn
        final String sn = genSN(mCxt);
        //sign
        final String sign = genSign(appKey, sn, nonce, time, root.getMethod());

        params.setAppId(appID);
        params.setClientId(TextUtils.isEmpty(clientID) ? "" : clientID);
        params.setPassword(TextUtils.isEmpty(clientPs) ? "" : clientPs);
        params.setSn(enSerData(mCxt, sn));
        params.setLiveList(liveList);
        params.setLiveTimeStamp(liveTimeStamp);
        params.setDvrList(dvrList);
        params.setDvrTimeStamp(dvrTimeStamp);
        params.setStoreList(storeList);
        params.setStoreTimeStamp(storeTimeStamp);
        // The token is set as given, with no empty-string substitution.
        params.setToken(token);
        params.setInfo(confName);
        system.setNonce(nonce);
        system.setTime(time);
        system.setSign(sign);
        return root;
    }

    /**
     * Values come from whatever LoginParser holds at call time, such as credentials that rUsr
     * loaded earlier.
     */
    public static VODJRoot genCommonVodJsonForLoginParser(Context mCxt) {
        final LoginParser loginParser = LoginParser.Ins();
        return genCommonVodJson(mCxt, loginParser.getAppID(), loginParser.getAppKey(), loginParser.getClientId(), loginParser.getClientPs(), loginParser.getToken());
    }

    /**
     * Same scheme as genClientJson, without the list fields.
     */
    public static VODJRoot genCommonVodJson(Context mCxt, String appID, String appKey, String clientID, String clientPs, String token) {
        long timeStart = System.currentTimeMillis();
        final String time = String.valueOf(timeStart / 1000);
        final String nonce = String.valueOf(timeStart);
        final VODJRoot root = new VODJRoot();
        final VODJRoot.Params params = root.getParams();
        final VODJRoot.System system = root.getSystem();
        //sn
        final String sn = genSN(mCxt);
        //sign
        final String sign = genSign(appKey, sn, nonce, time, root.getMethod());

        params.setAppId(appID);
        params.setClientId(TextUtils.isEmpty(clientID) ? "" : clientID);
        params.setPassword(TextUtils.isEmpty(clientPs) ? "" : clientPs);
        params.setSn(enSerData(mCxt, sn));
        params.setToken(token);
        system.setNonce(nonce);
        system.setTime(time);
        system.setSign(sign);
        return root;
    }

    /**
     * Reads confName under the internal or external device root, decrypts it and loads its lines
     * into LoginParser. A missing file returns at once and skips the normalization at the end.
     */
    private static void rConfFile(Context mCxt, String confName, boolean isSDCard) {
        final File file = new File(LibUtils.getDevRootPath(mCxt, isSDCard), confName);
        MLog.dWithLog(TAG,"rConfFile " + file.getAbsolutePath());
        if (!file.exists()) {
            return;
        }
        FileInputStream fi = null;
        final LoginParser loginParser = LoginParser.Ins();
        try {
            StringBuilder stringBuilderResult = new StringBuilder();
            int readLength = 0;
            fi = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            // Reads in 1 KB chunks until end of file, so the whole Base64 text is built before
            // decryption.
            while ((readLength = fi.read(buffer)) > 0) {
                stringBuilderResult.append(new String(buffer, 0, readLength));
            }
            // A failed decrypt yields an empty string, which splits into one empty line and sets
            // nothing.
            final String cliUsrStr = deData(mCxt, stringBuilderResult.toString());
            // split drops trailing empty lines, so id, pw and a final newline give two entries and
            // leave the token as it was. Lines past the third are ignored, and an empty line keeps
            // the earlier value.
            final String[] arr = cliUsrStr.split("\n");
            final int confNum = arr.length;
            MLog.dWithLog(TAG,"confNum="+confNum);
            // lines: client id, client password, token
            String confEl;
            for (int i = 0; i < confNum; ++i) {
                confEl = arr[i];
                if (!TextUtils.isEmpty(confEl)) {
                    switch (i) {
                        case 0:
                            loginParser.setClientId(confEl);
                            break;
                        case 1:
                            loginParser.setClientPs(confEl);
                            break;
                        case 2:
                            loginParser.setToken(confEl);
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MLog.eWithLog(TAG,"rConfFile " + e.getMessage());
        } finally {
            try {
                fi.close();
            } catch (Exception e) {
            }
        }

        // An id without a password, or a password without an id, counts as no credentials, so both
        // are cleared and a half pair is not kept.
        if(TextUtils.isEmpty(loginParser.getClientId()) || TextUtils.isEmpty(loginParser.getClientPs())) {
            loginParser.setClientId("");
            loginParser.setClientPs("");
        }

        // A null token becomes an empty string.
        if(TextUtils.isEmpty(loginParser.getToken())) {
            loginParser.setToken("");
        }

        MLog.dWithLog(TAG,String.format("confName=%s, id=%s ps=*** token=***",confName,loginParser.getClientId()));
    }

    /**
     * Writes id, password and token as three newline-separated lines, AES-encrypted, to confName
     * under the external device root, which is where rUsr reads. Nothing is written unless
     * confName, id and password are all non-empty.
     */
    public static void wUsr(Context mCxt, String confName, String cliName, String cliPs, String tokenStr){
        if(TextUtils.isEmpty(confName)){
            return;
        }

        MLog.dWithLog(TAG,String.format("wUsr cliName=%s cliPs=*** tokenStr=***",cliName));
        if(TextUtils.isEmpty(cliName) || TextUtils.isEmpty(cliPs)){
            return;
        }

        StringBuilder builder = new StringBuilder();
        builder.append(cliName).append("\n").append(cliPs).append("\n").append(tokenStr);
        MLog.dWithLog(TAG,"wUsr " + confName);
        // If encryption fails, enData returns an empty string, and the file is then truncated to
        // empty. rConfFile reads an empty file as no credentials.
        byte[] keyBytes = enData(mCxt, builder.toString()).getBytes();

        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(new File(LibUtils.getDevRootPath(mCxt, true),confName));
            outputStream.write(keyBytes);
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            MLog.eWithLog(TAG, "wUsr " + e.getMessage());
        } finally {
            try {
                outputStream.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Loads only from the external root; clearConfCache removes copies from both roots.
     */
    public static void rUsr(Context mCxt, String confName) {
        if(TextUtils.isEmpty(confName)){
            return;
        }
        rConfFile(mCxt, confName, true);
    }

    /**
     * Searches the volumes under /storage, skipping emulated and self, in listFiles order. It
     * takes the first init_key.txt with non-empty text and splits it on dashes, so ab-cd gives
     * [ab, cd]. Returns null when /storage, any volume or a usable file is missing.
     */
    public static String[] genKey() {
        final File extFile = new File("/storage");
        if (!extFile.exists()) {
            return null;
        }
        File[] extFiles = extFile.listFiles(f -> {
            final String name = f.getName();
            return !name.equals("emulated") && !name.equals("self");
        });
        final int extLen = extFiles == null ? 0 : extFiles.length;
        if (extLen <= 0) {
            return null;
        }
        File fi;
        File fii;
        String[] initKeys = null;
        for (int i = 0; i < extLen; ++i) {
            fi = extFiles[i];
            fii = new File(fi.getAbsolutePath(),INIT_KEY_FILE_NAME);
            if (fii.exists()) {
                String keyStr = LibUtils.rStringForPath(fii.getAbsolutePath());
                if (!TextUtils.isEmpty(keyStr)) {
                    initKeys = keyStr.split("-");
                }
            }
            if (initKeys != null) {
                break;
            }
        }
        return initKeys;
    }

    /**
     * Deletes confName from both the internal and the external device root.
     */
    public static void clearConfCache(Context mCxt, String confName){
        MLog.dWithLog(TAG,"clearConfCache confName=" + confName);

        final File inFile = new File(LibUtils.getDevRootPath(mCxt, false),confName);
        LibUtils.deleteFile(inFile);
        final File extFile = new File(LibUtils.getDevRootPath(mCxt, true),confName);
        LibUtils.deleteFile(extFile);
    }
}
