/*
 * Provides null-safe typed getters over the members of a Gson JsonObject. Each returns a default
 * when the object is null, the key is absent or the conversion throws. Callers get no exception
 * from missing or mistyped fields; the defaults are an empty string, 0 or null unless one is
 * passed in.
 */
package com.jalsavex.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public final class JsonHelper
{
    public static String getAsString(JsonObject json, String key)
    {
        return getAsString(json, key, "");
    }

    public static String getAsString(JsonObject json, String key, String defaultVal)
    {
        if (json != null && json.has(key))
        {
            try
            {
                // A JSON null member passes has(), but getAsString throws on it, so that case also
                // falls back to the default.
                return json.get(key).getAsString();
            } catch (Exception e)
            {
                return defaultVal;
            }
        } else
        {
            return defaultVal;
        }
    }

    public static long getAsLong(JsonObject json, String key)
    {
        if (json != null && json.has(key))
        {
            try
            {
                // Numeric strings convert, so 42 as a string gives 42, while x throws
                // NumberFormatException and gives 0.
                return json.get(key).getAsLong();
            } catch (Exception e)
            {
                return 0;
            }
        } else
        {
            return 0;
        }
    }

    /**
     * The int default is widened to long on return.
     */
    public static long getAsLong(JsonObject json, String key, int defaultVal)
    {
        if (json != null && json.has(key))
        {
            try
            {
                return json.get(key).getAsLong();
            } catch (Exception e)
            {
                return defaultVal;
            }
        } else
        {
            return defaultVal;
        }
    }

    public static int getAsInt(JsonObject json, String key)
    {
        return getAsInt(json, key, 0);
    }

    public static int getAsInt(JsonObject json, String key, int defaultVal)
    {
        if (json != null && json.has(key))
        {
            try
            {
                return json.get(key).getAsInt();
            } catch (Exception e)
            {
                return defaultVal;
            }
        } else
        {
            return defaultVal;
        }
    }

    /**
     * Returns null, not an empty array, when the key is missing or the value is not an array, so
     * callers must check before iterating.
     */
    public static JsonArray getAsArray(JsonObject json, String key)
    {
        if (json != null && json.has(key))
        {
            try {
                return json.get(key).getAsJsonArray();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns null when the key is missing or the value is not an object.
     */
    public static JsonObject getAsObject(JsonObject json, String key)
    {
        if (json != null && json.has(key))
        {
            try
            {
                return json.get(key).getAsJsonObject();
            } catch (Exception e)
            {
                return null;
            }
        } else
        {
            return null;
        }
    }
}
