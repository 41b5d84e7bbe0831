/*
 * Turns the JSON reply of a login into a list of apps to update. It walks data.update, builds an
 * UpdateApp from each entry's packagename, version and url, and keeps an entry when it has a URL
 * and its package is not installed or has a lower version. Any parse error ends the walk, and the
 * entries collected so far are returned.
 */
package com.oblavio.exglib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalsavex.datas.UpdateApp;
import com.jalsavex.utils.JsonHelper;
import com.jalsavex.utils.MLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the update list (data.update) of a login reply and keeps the apps that are missing or older.
 */
public class UpdateParser {
    private static final String TAG = UpdateParser.class.getSimpleName();

    public List<UpdateApp> parse(Context context, String reply) {
        List<UpdateApp> apps = new ArrayList<>();
        try {
            JsonObject data = JsonHelper.getAsObject(JsonParser.parseString(reply).getAsJsonObject(), "data");
            JsonArray updates = JsonHelper.getAsArray(data, "update");
            // A null array from getAsArray is treated as empty, which gives an empty list.
            int size = updates == null ? 0 : updates.size();
            for (int i = 0; i < size; i++) {
                JsonObject obj = updates.get(i).getAsJsonObject();
                UpdateApp app = new UpdateApp(JsonHelper.getAsString(obj, "packagename"),
                        JsonHelper.getAsInt(obj, "version"), JsonHelper.getAsString(obj, "url"));
                if (!TextUtils.isEmpty(app.getUrl()) && isNewer(context, app)) {
                    apps.add(app);
                }
            }
        } catch (Exception e) {
            MLog.e(TAG, "parse " + e.getMessage());
        }
        return apps;
    }

    private boolean isNewer(Context context, UpdateApp app) {
        try {
            // Example: installed 12 and offered 13 keeps the entry; offered 12 or lower drops it.
            return context.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode < app.getVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed counts as newer, so it is offered for installation.
            return true;
        }
    }
}
