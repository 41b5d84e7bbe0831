// Stand-in for the Umeng analytics SDK (an analytics service, not served from Maven Central):
// session calls that send nothing.
package com.umeng.analytics;

import android.content.Context;

/** Session and crash reporting; every call is a no-op. */
public class MobclickAgent {

    public static void setCatchUncaughtExceptions(boolean enabled) {
    }

    public static void setScenarioType(Context context, EScenarioType type) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onKillProcess(Context context) {
    }

    /** Kind of app being measured. */
    public enum EScenarioType {
        E_UM_NORMAL
    }
}
