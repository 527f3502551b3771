package com.calbedex.v2.processcheck;

import android.app.ActivityManager;

public class AndroidProcesses {

    private AndroidProcesses() {
    }

    /**
     * True while this process is the one the user sees. Only IMPORTANCE_FOREGROUND counts, so a
     * visible activity behind another app or a foreground service reads as background.
     */
    public static boolean isMyProcessInTheForeground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
