/*
 * Lazily created process-wide ActCls subclass built with double-checked locking on a volatile
 * field; release() clears that field, so the next Ins() call builds a fresh instance.
 */
package com.oblavio.utils;

import com.rendara.cls.ActCls;

public class ExActer extends ActCls{
    private static volatile ExActer ins;
    private ExActer(){}
    public static ExActer Ins() {
        // 双重锁定.
        if (null == ins) {
            synchronized (ExActer.class) {
                if (null == ins) {
                    ins = new ExActer();
                }
            }
        }
        return ins;
    }

    @Override
    public void release() {
        super.release();
        ins = null;
    }
}
