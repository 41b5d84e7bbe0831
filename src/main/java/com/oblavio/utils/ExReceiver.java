/*
 * Handles the one-key market broadcast. It reads a package name from the extra whose key is a
 * string resource and finds its index among the known packages. It then removes the view id at
 * that index, as a string, from the ShareAdapter instance.
 */
package com.oblavio.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.oblavio.R;

public class ExReceiver extends BroadcastReceiver{
    private static final String TAG = ExReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals(EXVAL.ACTION_MARKET_ON_KEY)){
            String pkgName = intent.getStringExtra(context.getString(R.string.data));
            if(TextUtils.isEmpty(pkgName)){
                return;
            }
            int pos = 0;
            boolean isFound = false;
            // The break skips pos++, so pos stays at the matching index. For example,
            // "com.globaltv.tw" gives 2, which is R.id.fl6.
            for(String pkg : EXVAL.HOME_ADD_PACKAGENAME_ARR){
                if(pkg.equals(pkgName)){
                    isFound = true;
                    break;
                }
                pos++;
            }
            if(isFound){
                ShareAdapter.getInstance().remove(String.valueOf(EXVAL.HOME_ADD_VID_ARR[pos]));
            }
        }
    }
}
