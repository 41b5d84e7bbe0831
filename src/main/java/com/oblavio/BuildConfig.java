package com.oblavio;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("");
  public static final String APPLICATION_ID = "com.oblavio";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 220191233;
  public static final String VERSION_NAME = "GlobalHome-220191233";
  public static final String HOST;
  public static final String DATA_TAG;
  public static final String DATA_TAG_INFO;
  public static final String HOST_API;
  public static final String PROVIDER;
  static {
    HOST = "http://api.104.vendor.example;http://api.102.vendor.example";
    DATA_TAG = "launcher_text, launcher_text_time, launcher_ads_img";
    DATA_TAG_INFO = "1, 1, 0";
    HOST_API = "/api/wk36h8dv";
    PROVIDER = "globalhome.fileprovider";
  }
}
