// Stand-in for the analytics SDK's predefined events: prints each event and records it in the shared events list.
package com.ss.android.common.lib;

import java.util.List;

public class EventUtils {
    /** The same list as AppLogNewUtils.events. */
    public static final List<String> events = AppLogNewUtils.events;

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
