// Stand-in for outside code: keeps the application context used for toasts.
package com.mm.mmutil.toast;

import android.content.Context;

public class Toaster {

    private static volatile Context appContext;

    private Toaster() {
    }

    public static void doEnable(Context context) {
        if (context == null) {
            appContext = null;
            return;
        }
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }
}
