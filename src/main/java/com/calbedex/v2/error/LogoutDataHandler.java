package com.calbedex.v2.error;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.calbedex.v2.utils.HttpClientRequest;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Keeps the logout record that a login prepares, so that a run that ends without a logout still
 * reports one: an explicit logout clears it, the next init or the crash handler sends it.
 */
public class LogoutDataHandler {

    private static final String PREFERENCES_LOGOUT = "dlog_logout";
    private static final String KEY_LOGOUT_DATA = "logout_data";

    private static Context mContext;

    /**
     * Sends a record left over from the last run. Runs after ODRAPI.initialize, which sends it on.
     */
    public static void init(Context context) {
        mContext = context;
        sendData();
    }

    /**
     * Hands the stored record to HttpClientRequest.logoutrequestData, which clears it and stores
     * it in the offline store before it is sent.
     */
    public static void sendData() {
        LinkedHashMap<String, Object> dataMap = getData();
        if (dataMap != null) {
            HttpClientRequest.logoutrequestData(mContext, "", "POST", dataMap);
        }
    }

    public static void clearData() {
        getPreferences().edit().remove(KEY_LOGOUT_DATA).commit();
    }

    /**
     * Values are kept as text, null as "", which is how the record is sent anyway.
     */
    public static void PutData(LinkedHashMap<String, Object> dataMap) {
        try {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, Object> entry : dataMap.entrySet()) {
                json.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue().toString());
            }
            getPreferences().edit().putString(KEY_LOGOUT_DATA, json.toString()).commit();
        } catch (Exception e) {
            Log.e("Dsv2Trackstat", "PutData: " + e.getMessage());
        }
    }

    /**
     * Android's JSONObject keeps the keys in insertion order, so the columns come back in order.
     */
    private static LinkedHashMap<String, Object> getData() {
        String data = getPreferences().getString(KEY_LOGOUT_DATA, null);
        if (data == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(data);
            LinkedHashMap<String, Object> dataMap = new LinkedHashMap<String, Object>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                dataMap.put(key, json.getString(key));
            }
            return dataMap;
        } catch (Exception e) {
            Log.e("Dsv2Trackstat", "getData: " + e.getMessage());
            return null;
        }
    }

    private static SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(PREFERENCES_LOGOUT, Context.MODE_PRIVATE);
    }
}
