package com.calbedex.v2.odr.utils;

import android.util.Log;

/**
 * Log output of the odr package.
 */
public class ReportLogUtils {

    private ReportLogUtils() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
