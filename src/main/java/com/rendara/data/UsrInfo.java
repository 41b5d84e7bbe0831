/*
 * Singleton holding the login record as five strings: user id, password, MAC, SN and token.
 * setConfName must be called before readUserInfo or writeUserInfo, which otherwise return at once.
 * Records are saved as newline-separated lines in a file named confName under Utils.getRootPath.
 * After each successful write, two hidden marker files are created next to it. A read trusts the
 * record only if one of those markers is found. Two device types hand reading and writing to
 * CYUtil. Login, payment, expiry and update flags stay in memory only.
 */
package com.rendara.data;

import android.content.Context;
import android.text.TextUtils;

import com.rendara.utils.CYUtil;
import com.rendara.utils.Utils;

import java.io.File;
import java.util.Arrays;

/**
 * 记录用户登陆信息的单例类
 */

public class UsrInfo {
    private static volatile UsrInfo ins;
    // 用户信息
    private final int USR_INFO_NUM = 5;
    /**
     * Index layout: 0 id, 1 password, 2 MAC, 3 SN, 4 token; the file stores them in the same
     * order.
     */
    private String[] usrInfos = new String[USR_INFO_NUM];
    private String confName;
    private boolean isLoginOk;
    private boolean needPay;
    private String expire;
    private String needCheckPackageInfoForUpdate;

    private UsrInfo() {
        // Starting with empty strings means getters return "" rather than null before any read.
        Arrays.fill(usrInfos, "");
    }

    public static UsrInfo Ins() {
        // 双重锁定.
        if (null == ins) {
            synchronized (UsrInfo.class) {
                if (null == ins) {
                    ins = new UsrInfo();
                }
            }
        }
        return ins;
    }

    public void setUsrID(String id) {
        usrInfos[0] = id;
    }

    public String getUsrID() {
        return usrInfos[0];
    }

    public void setUsrPS(String id) {
        usrInfos[1] = id;
    }

    public String getUsrPS() {
        return usrInfos[1];
    }

    public String getUsrMAC() {
        return usrInfos[2];
    }

    public void setUsrSN(String sn) {
        usrInfos[3] = sn;
    }

    public String getUsrSN() {
        return usrInfos[3];
    }

    public String getUsrTOKEN() {
        return usrInfos[4];
    }

    public void setUsrTOKEN(String token) {
        usrInfos[4] = token;
    }

    /**
     * Loads the record only if a marker file proves it was written by writeUserInfo. It then fills
     * in MAC and SN if either is still empty, so those are derived even when the file is absent or
     * unreadable.
     */
    public void readUserInfo(Context ctx) {
        if (TextUtils.isEmpty(confName) || null == ctx) {
            return;
        }
        final Dev dev = Dev.Ins();
        final int typ = dev.getDevType();
        boolean result = false;
        final StringBuilder sb = new StringBuilder();
        int len = 0;
        try {
            sb.append(Utils.getRootPath(ctx));
            sb.append(File.separator);
            len = sb.length();
            sb.append(confName);
            final String path = sb.toString();
            // First marker: root + "/." + enF(full path); its existence alone validates the file.
            final String checkName = Utils.enF(path);
            if (!TextUtils.isEmpty(checkName)) {
                sb.setLength(len);
                sb.append(".");
                sb.append(checkName);
                File file = new File(sb.toString());
                result = file.exists();
            }

            //检测工具类的文件是否存在
            File file = new File(path);
            // Fallback marker uses the config file's lastModified: with root "/r" and a time of
            // 1000 it checks "/r/.1000". If the config is touched after writing, this marker no
            // longer matches.
            if (!result) {
                sb.setLength(len);
                sb.append(".");
                sb.append(file.lastModified());
                file = new File(sb.toString());
                result = file.exists();
            }

            if(result){
                //这两类设备由CYUtil读取
                if(typ == 17177173 || typ == 17177172) {
                    CYUtil.in(ctx);
                } else {
                    //其他集成平台
                    String binCntnt = Utils.getFileContentForPath(path);
                    if(!TextUtils.isEmpty(binCntnt)) {
                        // A file written by writeUserInfo splits into five entries, because split
                        // drops the trailing empty string. A file with more than five lines
                        // overruns usrInfos, and the catch below then resets everything.
                        String[] strs = binCntnt.split("\n");
                        len = strs.length;
                        for(int i = 0; i < len; i++){
                            usrInfos[i] = strs[i];
                        }
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            // Clears all five fields and the login and payment flags, so MAC and SN are
            // regenerated below.
            reset();
        }
        // 生成MAC & SN
        if (TextUtils.isEmpty(getUsrMAC()) || TextUtils.isEmpty(getUsrSN())) {
            final String packageName = ctx.getPackageName();

            // For this type, MAC comes from the OEM id and SN copies it, except for one package
            // name where CYUtil.genGW receives the MAC instead.
            if(typ == 18188181) {
                usrInfos[2] = Utils.getOemID(ctx);
                if (packageName.equals("com.GuavaTv")) {
                    CYUtil.genGW(getUsrMAC());
                } else {
                    usrInfos[3] = getUsrMAC();
                }
            } else if(typ == 17177172 || typ == 17177173){
                usrInfos[2] = Utils.getOemID(ctx);
                CYUtil.nsG();
            } else {
                // On other devices, MAC is the device id and SN is the same value.
                usrInfos[2] = Utils.getDevID(ctx);
                usrInfos[3] = getUsrMAC();
            }
        }
    }

    /**
     * Writes only when all five fields are non-empty (isInfoOK).
     */
    public void writeUserInfo(Context ctx) {
        if (TextUtils.isEmpty(confName) || null == ctx || !isInfoOK()) {
            return;
        }
        final StringBuilder sb = new StringBuilder();
        boolean result = false;
        File file = new File(Utils.getRootPath(ctx), confName);
        if (file.exists()) {
            // Deleting first makes the new write set a fresh lastModified, which the second marker
            // below records.
            file.delete();
        }

        final Dev dev = Dev.Ins();
        final int typ = dev.getDevType();
        if(typ == 17177173 || typ == 17177172) {
            result = CYUtil.out(ctx);
        } else {
            sb.setLength(0);
            for (int i = 0; i < USR_INFO_NUM; i++) {
                sb.append(usrInfos[i]);
                sb.append("\n");
            }

            // This is the same file as the one above, built with "/" instead of File.separator.
            final String path = String.format("%s/%s", Utils.getRootPath(ctx), confName);
            result = Utils.saveFileContentForPath(path, sb.toString());
        }
        //存储工具类的文件
        if(result){
            final String checkName = Utils.enF(file.getAbsolutePath());
            if(TextUtils.isEmpty(checkName)){
                return;
            }
            sb.setLength(0);
            sb.append(Utils.getRootPath(ctx));
            sb.append(File.separator);
            sb.append(".");
            // len is kept after the "." so both markers share the "root/." prefix.
            int len = sb.length();
            sb.append(checkName);
            file = new File(sb.toString());
            if(!file.exists()){
                try{
                    file.createNewFile();
                }catch(Exception ignored){}
            }

            sb.setLength(len);
            // Reads back the time just written, matching the fallback check in readUserInfo.
            sb.append(new File(Utils.getRootPath(ctx), confName).lastModified());
            file = new File(sb.toString());
            if(!file.exists()){
                try{
                    file.createNewFile();
                }catch(Exception ignored){}
            }
        }
    }

    /**
     * confName, expire and the update flag survive a reset.
     */
    public void reset() {
        Arrays.fill(usrInfos, "");
        needPay = false;
        isLoginOk = false;
    }

    public String getConfName() {
        return confName;
    }

    public void setConfName(String confName) {
        this.confName = confName;
    }

    public boolean isLoginOk() {
        return isLoginOk;
    }

    public void setLoginOk(boolean loginOk) {
        isLoginOk = loginOk;
    }

    public boolean isNeedPay() {
        return needPay;
    }

    public void setNeedPay(boolean needPay) {
        this.needPay = needPay;
    }

    public String getExpire() {
        return expire;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }


    /**
     * False as soon as any of the five entries is null or empty.
     */
    public boolean isInfoOK() {
        boolean result = true;

        for (int i = 0; i < USR_INFO_NUM; i++) {
            if (TextUtils.isEmpty(usrInfos[i])) {
                result = false;
                break;
            }
        }

        return result;
    }

    public String getNeedCheckPackageInfoForUpdate() {
        return needCheckPackageInfoForUpdate;
    }

    public void setNeedCheckPackageInfoForUpdate(String checkPackageInfoForUpdate) {
        needCheckPackageInfoForUpdate = checkPackageInfoForUpdate;
    }
}
