/*
 * Holds a named group of SerApp entries read from JSON; the JSON key item feeds the list behind
 * getItem and setItem. getAppNum treats a missing list as empty, and toString logs the group
 * header followed by each app's text.
 */
package com.oblavio.data.serapp;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SerGroup {
    private static final String TAG = SerGroup.class.getSimpleName();

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("item")
    @Expose
    private List<SerApp> serApps = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<SerApp> getItem() {
        return serApps;
    }

    public void setItem(List<SerApp> serAppGroupItemList) {
        this.serApps = serAppGroupItemList;
    }

    public int getAppNum() {
        return serApps == null? 0 : serApps.size();
    }

    /**
     * Writes the group line and one line per app to the log, and returns the group line.
     */
    public String toString() {
        int appnum = getAppNum();
        String groupStr = String.format("SerAppGroup:[name=%s appnum=%d]", name, appnum);
        Log.d(TAG, groupStr);
        // Bounded by getAppNum, so a null list skips the loop instead of throwing.
        for(int i = 0; i < appnum; i++) {
            Log.d(TAG, serApps.get(i).toString());
        }
        return groupStr;
    }
}
