// Stand-in for the analytics SDK's predefined events: prints each event and records it in AppLogNewUtils.events.
package com.ss.android.common.lib;

public class EventUtils {
    public static void setRegister(String method, boolean isSuccess) {
        AppLogNewUtils.record("register " + method + " " + isSuccess);
    }

    public static void setUpdateLevel(int level) {
        AppLogNewUtils.record("updateLevel " + level);
    }

    public static void setPurchase(String type, String name, String id, int num, String channel,
                                   String currency, boolean isSuccess, int amount) {
        AppLogNewUtils.record("purchase " + type + " " + name + " " + id + " " + num + " " + channel
                + " " + currency + " " + isSuccess + " " + amount);
    }
}
