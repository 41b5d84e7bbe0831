/*
 * Parses a registration reply as JSON and keeps its "code" and "msg"; each call first resets them,
 * so empty or non-object input leaves code at -1 and msgStr null.
 */
package com.jalsavex.handlers;

import android.text.TextUtils;

import com.jalsavex.utils.JsonHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class RegisterParser {

    private int code;
    private String msgStr;

    public void parse(String data) {
        code = -1;
        msgStr = null;

        if (TextUtils.isEmpty(data)) {
            return;
        }

        JsonParser parser = new JsonParser();
        JsonObject jObj = null;
        try {
            jObj = parser.parse(data).getAsJsonObject();
        } catch (Exception e) {
            // not a JSON object: an error page, null, an array or a plain value keeps code -1
            e.printStackTrace();
        }
        if (jObj == null) {
            return;
        }

        // code is read without a fallback argument, so its value for a missing key is whatever
        // JsonHelper.getAsInt returns.
        code = JsonHelper.getAsInt(jObj, "code");
        msgStr = JsonHelper.getAsString(jObj, "msg");
    }

    public int getCode() {
        return code;
    }

    public String getMsgStr() {
        return msgStr;
    }

}
