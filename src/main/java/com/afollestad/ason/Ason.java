package com.afollestad.ason;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object read from text; values are looked up by key.
 */
public class Ason {

    private final JSONObject json;

    public Ason(String json) {
        try {
            this.json = new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Returns the value under the key as a String, or null when the key is absent.
     */
    public String getString(String key) {
        if (key == null) {
            throw new NullPathException("Path cannot be null.");
        }
        return json.has(key) ? json.optString(key) : null;
    }
}
