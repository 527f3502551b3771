// Stand-in for the analytics SDK's event call: prints each event and records it in events.
package com.ss.android.common.lib;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppLogNewUtils {
    /** Every analytics call so far, from this class and EventUtils, in order. */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void onEventV3(String event, JSONObject params) {
        record("onEventV3 " + event + " " + params);
    }

    static void record(String line) {
        System.out.println("[AppLog] " + line);
        events.add(line);
    }
}
