/*
 * Reads fields from server JSON as strings, turning a missing object, an absent key or a JSON null
 * into a fixed default instead of an exception.
 */
package com.pritario.app.JsonParsing;

import org.json.JSONObject;

/**
 * Null-safe readers for server replies: a missing object, key or JSON null never throws.
 */
public class DefensiveClass {

    /**
     * The value as text (arrays and objects as their JSON text), or "" when absent or null.
     */
    public static String optString(JSONObject object, String key) {
        if (object == null) {
            return "";
        }
        Object value = object.opt(key);
        // opt gives null for an absent key and the JSONObject.NULL sentinel for an explicit null,
        // so both cases need checking.
        if (value == null || value == JSONObject.NULL) {
            return "";
        }
        return value.toString();
    }

    /**
     * Like optString, for numeric fields: "0" when absent or null.
     */
    public static String optInt(JSONObject object, String key) {
        if (object == null) {
            return "0";
        }
        Object value = object.opt(key);
        if (value == null || value == JSONObject.NULL) {
            return "0";
        }
        // Only absence takes the default: {"n":5} gives "5" and {"n":null} gives "0", but a
        // non-numeric value comes back as its own text.
        return value.toString();
    }
}
