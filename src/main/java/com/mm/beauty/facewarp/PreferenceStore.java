/*
 * Writes single int, string or boolean values into one private preferences file, while reads go
 * through the shared field. Each write uses apply, so it is queued and returns before the value
 * reaches disk.
 */
package com.mm.beauty.facewarp;

import android.content.Context;
import android.content.SharedPreferences;

import com.mm.mmutil.app.AppContext;

/**
 * The SDK's preferences; the app context must be set before first use.
 */
public class PreferenceStore {
    /**
     * Opened once in the static initializer, and every put shares this instance.
     */
    public static final SharedPreferences preferences =
            AppContext.getContext().getSharedPreferences("cosmos_beauty_sdk", Context.MODE_PRIVATE);

    public static void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public static void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
