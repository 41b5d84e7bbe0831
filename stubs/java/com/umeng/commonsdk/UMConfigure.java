// Stand-in for the Umeng analytics SDK (an analytics service, not served from Maven Central):
// configuration calls that send nothing.
package com.umeng.commonsdk;

import android.content.Context;

/** Analytics configuration; every call is a no-op. */
public class UMConfigure {

    public static void init(Context context, int deviceType, String pushSecret) {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void setEncryptEnabled(boolean enabled) {
    }
}
