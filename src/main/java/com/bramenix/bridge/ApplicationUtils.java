package com.bramenix.bridge;

import android.content.Context;

/**
 * Helper for storing and retrieving the application instance.
 */
public class ApplicationUtils {

    /**
     * Holds null until set() runs, so get() returns null before that.
     */
    private static Context applicationContext = null;

    public static Context get() {
        return applicationContext;
    }

    public static void set(final Context context) {
        applicationContext = context;
    }
}
