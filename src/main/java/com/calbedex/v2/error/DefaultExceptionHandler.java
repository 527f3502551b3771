package com.calbedex.v2.error;

import android.content.Context;
import android.util.Log;

/**
 * The uncaught-exception handler set at init. Before the process dies it moves the stored logout
 * record into the offline store (written synchronously), then hands the exception on to the
 * handler that was there before.
 */
public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previousHandler;

    private DefaultExceptionHandler(Thread.UncaughtExceptionHandler previousHandler) {
        this.previousHandler = previousHandler;
    }

    public static void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (!(current instanceof DefaultExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(current));
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            LogoutDataHandler.sendData();
        } catch (Throwable t) {
            Log.e("Dsv2Trackstat", "uncaughtException: " + t.getMessage());
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
