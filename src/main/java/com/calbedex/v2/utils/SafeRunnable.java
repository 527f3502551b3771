package com.calbedex.v2.utils;

import android.util.Log;

/**
 * A task for the reporting executors. A throw from safeRun is logged here, so it cannot kill the
 * worker thread or the tasks queued behind it.
 */
public abstract class SafeRunnable implements Runnable {

    public abstract void safeRun();

    @Override
    public void run() {
        try {
            safeRun();
        } catch (Throwable t) {
            Log.e("Dsv2Trackstat", "task failed: " + t, t);
        }
    }
}
