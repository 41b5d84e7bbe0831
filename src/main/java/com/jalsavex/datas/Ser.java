/*
 * Keeps one shared, in-memory set of session values: login flag, cliName and cliPs, expiry days
 * and flag, result code, message, token and scroll interval. Callers reach it through Ins(). The
 * private constructor runs reset(), so a new instance starts with empty strings, zero days, false
 * flags and code -1. release() drops the static reference, so the next Ins() builds a fresh
 * instance, while a caller still holding the old one sees its three nulled strings.
 */
package com.jalsavex.datas;

public class Ser {
    /**
     * volatile lets the unlocked first check in Ins() see only a fully constructed instance.
     */
    private static volatile Ser ins;
    private boolean loginOK; //是否登录成功
    private String cliName;
    private String cliPs;
    private int expireDays; //剩余到期天数
    private boolean isExpired; //是否到期
    private int code;
    private String msgStr;
    private String tokenStr;
    private String scrollText; //滚动消息文本
    private int scrollTimeI; //滚动消息间隔时间

    private Ser(){
        this.reset();
    }

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each creating one.
     */
    public static Ser Ins(){
        if(ins==null){
            synchronized (Ser.class){
                if(ins==null){
                    ins = new Ser();
                }
            }
        }
        return ins;
    }

    public void release(){
        this.msgStr = null;
        this.cliName = null;
        this.cliPs = null;
        ins = null;
    }

    public boolean isLoginOK() {
        return loginOK;
    }

    public void setLoginOK(boolean loginOK) {
        this.loginOK = loginOK;
    }

    public String getCliName() {
        return cliName;
    }

    public void setCliName(String cliName) {
        this.cliName = cliName;
    }

    public String getCliPs() {
        return cliPs;
    }

    public void setCliPs(String cliPs) {
        this.cliPs = cliPs;
    }

    public int getExpireDays() {
        return expireDays;
    }

    public void setExpireDays(int expireDays) {
        this.expireDays = expireDays;
    }

    public boolean isExpired() {
        return isExpired;
    }

    public void setExpired(boolean expired) {
        isExpired = expired;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsgStr() {
        return msgStr;
    }

    public void setMsgStr(String msgStr) {
        this.msgStr = msgStr;
    }

    public String getTokenStr() {
        return tokenStr;
    }

    public void setTokenStr(String tokenStr) {
        this.tokenStr = tokenStr;
    }

    /**
     * code -1 is the same number as VAL.ERR_CODE_REQ_NULL; scrollTimeI is not touched and keeps
     * its last value.
     */
    public void reset(){
        this.isExpired = false;
        this.loginOK = false;
        this.tokenStr = "";
        this.msgStr = "";
        this.cliPs = "";
        this.cliName = "";
        this.expireDays = 0;
        this.code = -1;
    }

    /**
     * Returns Object's default text (class name and hash), so printing the instance shows none of
     * its fields.
     */
    @Override
    public String toString() {
        return super.toString();
    }

    public int getScrollTimeI() {
        return scrollTimeI;
    }

    public void setScrollTimeI(int scrollTimeI) {
        this.scrollTimeI = scrollTimeI;
    }
}
