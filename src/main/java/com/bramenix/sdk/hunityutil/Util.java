/*
 * Sends messages from Java into the Unity scene. A message goes either as a JSON object to the
 * fixed HandleCallbacks handler or as a raw string to a named method on the same game object.
 */
package com.bramenix.sdk.hunityutil;

import android.util.Log;

import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;

public class Util {
    public static final String gameObject = "HUnityCallbacks";
    public static final String gameFunction = "HandleCallbacks";
    public static final String MSG_ID_KEY = "ID";
    public static final String MSG_DATA_KEY = "DATA";
    public static final String MSG_USER_NAME_KEY = "NAME";
    public static final String MSG_STATUS_KEY = "STATUS";
    public static final String MSG_STATUS_OK = "OK";
    public static final String MSG_STATUS_ERROR = "Error";
    public static final String MSG_REASON_KEY = "REASON";

    public static void UnitySendMsg(String msgID, String status, String... msgs) {
        JsonObject jsonObject = new JsonObject();
        // The header key is the literal "msgID", not MSG_ID_KEY. A later pair keyed "STATUS"
        // replaces the status, because addProperty overwrites an existing key.
        jsonObject.addProperty("msgID", msgID);
        jsonObject.addProperty("STATUS", status);
        // msgs is read as key, value pairs. For example, id login, status OK and pair ("ID","p1")
        // give {"msgID":"login","STATUS":"OK","ID":"p1"}. An odd count leaves msgs[i + 1] out of
        // range.
        for (int i = 0; i < msgs.length; i += 2) {
            jsonObject.addProperty(msgs[i], msgs[i + 1]);
        }
        UnityPlayer.UnitySendMessage(gameObject, gameFunction, jsonObject.toString());
    }

    public static boolean IsNullOrEmpty(String input) {
        return input == null || input.length() <= 0;
    }

    public static void sendUnityMessage(String methondName, String paramter) {
        if (paramter == null) {
            Log.e("tag", "sendUnityMessage param is null");
            return;
        }
        UnityPlayer.UnitySendMessage(Util.gameObject, methondName, paramter);
    }
}
