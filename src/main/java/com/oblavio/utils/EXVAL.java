/*
 * Adds a broadcast action name and two parallel arrays to VAL. The view id at each index belongs
 * with the package name at the same index, so both arrays must be kept in the same order and
 * length.
 */
package com.oblavio.utils;

import com.jalsavex.datas.VAL;
import com.oblavio.R;

public class EXVAL extends VAL{
    public static final String ACTION_MARKET_ON_KEY = "global.action.market.onekey";
    public static int[] HOME_ADD_VID_ARR = new int[]{
            R.id.fl5,R.id.fl8,
            R.id.fl6,R.id.fl4,R.id.fl3};
    public static String[] HOME_ADD_PACKAGENAME_ARR = new String[]{
            "com.globaltv.ml", "com.globaltv.hk", "com.globaltv.tw",
            "com.playback.global", "com.h3vod.global.cn"
    };
}
