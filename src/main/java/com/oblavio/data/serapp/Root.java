/*
 * Maps a JSON response that holds an integer code and a list of SerGroup under the data key, read
 * through Gson's field annotations. toString writes a fixed debug line and returns Object's
 * default text, so field values never reach the log.
 */
package com.oblavio.data.serapp;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Root {
    private static final String TAG = "SerApp/Root";
    @SerializedName("code")
    @Expose
    private int code;
    @SerializedName("data")
    @Expose
    private List<SerGroup> data = null;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<SerGroup> getData() {
        return data;
    }

    public void setData(List<SerGroup> data) {
        this.data = data;
    }

    public String toString() {
       Log.d(TAG, "SerApp/Root[]");
       return super.toString();
    }
}
