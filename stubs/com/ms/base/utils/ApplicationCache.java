// Stand-in for the host SDK's application holder: the host sets the Context once, plug-ins read it.
package com.ms.base.utils;

import android.content.Context;

public class ApplicationCache {
    private static volatile Context context;

    /** Host side: called by the host at start. */
    public static void set(Context value) {
        context = value;
    }

    /** Null until the host has called set. */
    public static Context get() {
        return context;
    }
}
