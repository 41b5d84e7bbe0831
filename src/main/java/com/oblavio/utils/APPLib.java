package com.oblavio.utils;

import com.jalsavex.handlers.LoginParser;
import com.oblavio.R;

/**
 * Gives the login parser the app's id, key and credentials file name from res/values/settings.xml.
 */
public class APPLib {

    public static void initData(LoginParser parser) {
        parser.setAppID(AppMain.res().getString(R.string.app_id));
        parser.setConfName(AppMain.res().getString(R.string.usr_conf_name));
        parser.setAppKey(AppMain.res().getString(R.string.app_key));
    }
}
