// Stand-in for outside code: holds the app Context handed to init().
package com.mm.mmutil.app;

import android.content.Context;

public class AppContext {

    private static volatile Context context;

    private AppContext() {
    }

    public static void init(Context c) {
        context = c;
    }

    public static Context getContext() {
        return context;
    }

    public static String getPackageName() {
        Context c = context;
        return c == null ? null : c.getPackageName();
    }
}
