package com.oblavio.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the current time and date for the home screen clock and reports them again on each
 * minute tick and on time or time zone changes.
 */
public class TimeHandler {
    private Context context;
    private OnTimeDateListener onTimeDateListener;
    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleTime();
        }
    };

    public interface OnTimeDateListener {
        void onTimeDate(String time, String date);
    }

    public TimeHandler(Context context) {
        this.context = context;
    }

    public void setOnTimeDateListener(OnTimeDateListener onTimeDateListener) {
        this.onTimeDateListener = onTimeDateListener;
    }

    /** Formatters are made per call so a new default time zone applies. */
    public void handleTime() {
        Date now = new Date();
        onTimeDateListener.onTimeDate(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(now),
                new SimpleDateFormat("yyyy-MM-dd EEEE", Locale.getDefault()).format(now));
    }

    public void regTimeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        context.registerReceiver(timeReceiver, filter);
    }

    public void unRegTimeReceiver() {
        context.unregisterReceiver(timeReceiver);
    }

    public void release() {
        onTimeDateListener = null;
        context = null;
    }
}
