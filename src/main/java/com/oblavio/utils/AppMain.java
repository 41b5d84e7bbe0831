/*
 * Keeps the running Application as a static context and sets up logging, Fresco and Umeng
 * analytics when the app starts. It then registers a lifecycle listener whose counts set a static
 * flag that isBackground() reports. ctx() and res() only work after onCreate has stored the
 * context.
 */
package com.oblavio.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.jalsavex.utils.MLog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class AppMain extends Application {
    private static Context context = null;
    private static boolean isBackground;

    @Override
    public void onCreate() {
        super.onCreate();
        // This is stored before the other setup steps. Until onCreate runs, ctx() returns null and
        // res() throws a NullPointerException.
        context = this;
        MLog.init(this);
        Fresco.initialize(this);
        UMConfigure.init(this, 2, null);
        UMConfigure.setLogEnabled(true);
        UMConfigure.setEncryptEnabled(true);
        MobclickAgent.setCatchUncaughtExceptions(true);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        registerActivityLifecycleCallbacks(new MActivityLifeCycleListener());
    }

    public static Context ctx() {
        return context;
    }

    public static Resources res() {
        return context.getResources();
    }

    private static class MActivityLifeCycleListener implements Application.ActivityLifecycleCallbacks {
        /**
         * Counts started activities, leaving out restarts caused by a configuration change. When
         * it falls to zero or below, the app is marked as in the background.
         */
        private int foregroundCount = 0;
        // Negative while activities restart after a configuration change, so those restarts are not counted
        private int bufferCount = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            MLog.dWithLog(activity.toString(), "onActivityCreated");
        }

        @Override
        public void onActivityStarted(Activity activity) {
            MLog.dWithLog(activity.toString(), "onActivityStarted");
            // This is checked before the count rises, so it matches the first activity to start
            // while none are counted. For example, a count of 0 clears the flag and then becomes
            // 1.
            if (foregroundCount <= 0) {
                MLog.dWithLog(activity.toString(), "is foreground");
                isBackground = false;
            }

            // With one activity on screen, a rotation stops it while it changes configuration, so
            // the buffer goes to -1 and the count stays at 1. Its restart then brings the buffer
            // back to 0, and the flag does not change.
            if (bufferCount < 0) {
                bufferCount++;
            } else {
                foregroundCount++;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            MLog.dWithLog(activity.toString(), "onActivityResumed");
        }

        @Override
        public void onActivityPaused(Activity activity) {
            MLog.dWithLog(activity.toString(), "onActivityPaused");
        }

        @Override
        public void onActivityStopped(Activity activity) {
            MLog.d(activity.toString(), "onActivityStopped");
            // A configuration-change stop lowers only the buffer. The activity counted in
            // foregroundCount is going to start again, and lowering the count here would mark the
            // app as in the background for a moment.
            if (activity.isChangingConfigurations()) {
                bufferCount--;
                MLog.dWithLog(activity.toString(), "activity configs change");
            } else {
                foregroundCount--;
                if (foregroundCount <= 0) {
                    MLog.dWithLog(activity.toString(), "is background");
                    isBackground = true;
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            MLog.dWithLog(activity.toString(), "onActivitySaveInstanceState");
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            MLog.dWithLog(activity.toString(), "onActivityDestroyed");
        }
    }

    /**
     * This is false until a stop that is not a configuration change brings the count to zero or
     * below.
     */
    public static boolean isBackground() {
        return isBackground;
    }
}
