/*
 * Stores the application-level context of whatever context is handed to Initialize, so static code
 * can fetch it later; getApplicationContext returns null until Initialize has run.
 */
package com.aldavio.utils.utils;

import android.content.Context;

public class ApplicationContext {
    private static Context context;

    public static synchronized void Initialize(Context context) {
        ApplicationContext.context = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return context;
    }
}
