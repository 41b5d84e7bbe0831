package com.oblavio.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences as a singleton: tile choices (key: the tile's view id) and the
 * recent apps list.
 */
public class ShareAdapter {
    private static final String PREFS_NAME = "home";
    private static ShareAdapter instance;
    private final SharedPreferences sp;

    private ShareAdapter() {
        sp = AppMain.ctx().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized ShareAdapter getInstance() {
        if (null == instance) {
            instance = new ShareAdapter();
        }
        return instance;
    }

    /** Returns null when the key is absent. */
    public String getString(String key) {
        return sp.getString(key, null);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }

    /** Drops the singleton; the next getInstance makes a new one. */
    public void destroy() {
        synchronized (ShareAdapter.class) {
            instance = null;
        }
    }
}
