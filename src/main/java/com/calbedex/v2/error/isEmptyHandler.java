/*
 * Gates records before they are sent. Each public check names the keys its event cannot go without
 * and passes them to requireValues, which returns the same map when all of them are present and
 * null otherwise.
 */
package com.calbedex.v2.error;

import android.text.TextUtils;
import android.util.Log;

import java.util.LinkedHashMap;

/**
 * Each check returns the record it was given, or null when a value that record cannot go without
 * is null or empty.
 */
public class isEmptyHandler {

    public static LinkedHashMap<String, Object> DeviceStartIsEmpty(LinkedHashMap<String, Object> dataMap) {
        return requireValues(dataMap, "vGameId", "vGameAppkey", "deviceId");
    }

    public static LinkedHashMap<String, Object> PlayerLoginIsEmpty(LinkedHashMap<String, Object> dataMap) {
        return requireValues(dataMap, "vUsersid");
    }

    public static LinkedHashMap<String, Object> PlayerLogoutIsEmpty(LinkedHashMap<String, Object> dataMap) {
        return requireValues(dataMap, "vUsersid");
    }

    public static LinkedHashMap<String, Object> heartbeatSessionIsEmpty(LinkedHashMap<String, Object> dataMap) {
        return requireValues(dataMap, "sessionId", "vUsersid");
    }

    /**
     * Keys are checked in the given order and the first gap ends the check. For example, method
     * PlayerLogin with vUsersid "" logs "PlayerLogin: vUsersid is empty" and returns null. Values
     * are tested through toString, so a number such as 0 passes.
     */
    private static LinkedHashMap<String, Object> requireValues(LinkedHashMap<String, Object> dataMap, String... keys) {
        for (String key : keys) {
            Object value = dataMap.get(key);
            if (value == null || TextUtils.isEmpty(value.toString())) {
                Log.d("Dsv2Trackstat", dataMap.get("method") + ": " + key + " is empty");
                return null;
            }
        }
        return dataMap;
    }
}
