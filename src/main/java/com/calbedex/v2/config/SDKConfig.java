package com.calbedex.v2.config;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

/**
 * Where the records go. Every address comes from one setting, the system property
 * {@value #SERVER_PROPERTY}: the base address of the collection server, e.g.
 * -Ddlog.server=http://127.0.0.1:8080. Without it the placeholder host below is used.
 */
public class SDKConfig {

    /** Turns on LogUtil's output and the request logs. */
    public static final boolean DEBUG_VERSION = false;

    public static final String SDCARD_ROOT_DIR = Environment.getExternalStorageDirectory().getPath() + "/dlog";

    public static final String SERVER_PROPERTY = "dlog.server";

    private static final String DEFAULT_SERVER = "https://collect.dlog.example";

    /** Read on every call, so a change of the setting applies to the next request. */
    public static String getServerHost() {
        return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
    }

    /** Records are posted here, gzip-compressed, one line each. */
    public static String getServerUrl() {
        return getServerHost() + "/dlog/report";
    }

    public static String getHeartbeatReportDomain(Context context) {
        return getServerHost() + "/heartbeat/report";
    }

    public static String getHeartbeatConfigUrl(Context context) {
        return getServerHost() + "/heartbeat/config";
    }

    /**
     * Logs the server in use at init, so a run shows whether the setting reached it.
     */
    public static void checkConfigIgnoreServer(Context context) {
        Log.i("Dsv2Trackstat", "dlog server: " + getServerHost());
    }
}
