package com.rendara;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.rendara";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final String METHOD_VER = "V1";
  public static final String METHOD_ACT = "1" + "-" + "1" + "-" + "1";
  public static final String METHOD_LOGIN = "1" + "-" + "1" + "-" + "2";
  public static final String METHOD_HEART = "1" + "-" + "1" + "-" + "3";
  public static final String METHOD_LIVE_LIST = "1" + "-" + "1" + "-" + "4";
  public static final String METHOD_APP_MARKET_METHOD = "1" + "-" + "1" + "-" + "5";
  public static final String METHOD_PAY = "1" + "-" + "1" + "-" + "6";
  public static final String METHOD_FREE_RES_ID = "1" + "-" + "1" + "-" + "9";
  public static final String METHOD_PLAYBACK_LIST = "1" + "-" + "1" + "-" + "8";
}
