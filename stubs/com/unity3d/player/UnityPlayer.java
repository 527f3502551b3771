// Stand-in for the Unity engine's player: records the messages the plug-in sends to the game's scripts.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    /** Every message sent so far, as "gameObject.method message", in order. */
    public static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("[Unity] " + gameObject + "." + method + "(" + message + ")");
        sent.add(gameObject + "." + method + " " + message);
    }
}
