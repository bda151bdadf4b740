// Stand-in for outside code: a per-install device id (random UUID) kept in
// SharedPreferences.
package com.mm.mdata;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class MData {

    private static final String PREFS = "mdata";
    private static final String KEY = "mmuid";

    private MData() {
    }

    public static synchronized String getMmuid(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(KEY, null);
        if (id == null || id.isEmpty()) {
            id = UUID.randomUUID().toString();
            sp.edit().putString(KEY, id).apply();
        }
        return id;
    }
}
