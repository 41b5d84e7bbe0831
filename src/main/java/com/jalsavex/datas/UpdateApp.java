package com.jalsavex.datas;

/**
 * One entry of a reply's update list: the package, its offered version code and the APK URL.
 */
public class UpdateApp {
    private final String packageName;
    private final int versionCode;
    private final String url;

    public UpdateApp(String packageName, int versionCode, String url) {
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.url = url;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getUrl() {
        return url;
    }
}
