/*
 * Holds an app Context statically. init must run before the WithLog methods, which pass the
 * message and that Context to ActCls.wLog and drop the tag. The plain d, e, i and v methods do
 * nothing.
 */
package com.jalsavex.utils;

import android.content.Context;

import com.jalsavex.ActCls;

public class MLog {
    private static Context context;

    /**
     * Call it before using the functional api
     *
     * @param context Context
     */
    static public void init(Context context) {
        MLog.context = context;
    }

    /**
     * Drops the stored Context, so any later WithLog call passes null to ActCls.wLog.
     */
    static public void release(){
        MLog.context = null;
    }

    static public void dWithLog(String tag, String msg) {
        ActCls.wLog(context,msg);
    }

    static public void eWithLog(String tag, String msg) {
        ActCls.wLog(context,msg);
    }

    static public void vWithLog(String tag, String msg) {
        ActCls.wLog(context,msg);
    }

    static public void iWithLog(String tag, String msg) {
        ActCls.wLog(context,msg);
    }

    static public void d(String tag, String msg) {
    }

    static public void e(String tag, String msg) {
    }

    static public void i(String tag, String msg) {
    }

    static public void v(String tag, String msg) {
    }
}
