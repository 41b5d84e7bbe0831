/*
 * Same shape as Root, except that data is a list of lists of SerGroup, one inner list per nested
 * JSON array. It logs under Root's tag, so its toString lines look the same as Root's in the log.
 */
package com.oblavio.data.serapp;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Root1 {
    private static final String TAG = "SerApp/Root";
    @SerializedName("code")
    @Expose
    private int code;
    @SerializedName("data")
    @Expose
    private List<List<SerGroup>> data = null;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<List<SerGroup>> getData() {
        return data;
    }

    public void setData(List<List<SerGroup>> data) {
        this.data = data;
    }

    public String toString() {
       Log.d(TAG, "SerApp/Root[]");
       return super.toString();
    }
}
