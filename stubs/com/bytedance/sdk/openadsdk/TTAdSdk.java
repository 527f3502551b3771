// Stand-in for the ad service SDK's entry point: remembers the start-up settings and hands out the ad manager.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static volatile TTAdConfig config;
    private static final TTAdManager MANAGER = new TTAdManager();

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
        System.out.println("[TTAd] init appId=" + adConfig.appId + " appName=" + adConfig.appName);
    }

    /** Usable before init, but every load then fails through onError. */
    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    static boolean isInitialized() {
        return config != null;
    }
}
