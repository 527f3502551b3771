package com.calbedex.v2.handler;

/**
 * Keeps the loading time, in milliseconds, of the LoadingCompleted record being assembled.
 */
public class LoadingCompletedHandler {

    private static int loadingTime;

    public static void setValue(int time) {
        loadingTime = time;
    }

    public static int getValue() {
        return loadingTime;
    }
}
