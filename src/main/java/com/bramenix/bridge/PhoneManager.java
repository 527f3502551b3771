package com.bramenix.bridge;

import android.provider.Settings;

/**
 * Device facts for the Unity side. The context comes from ApplicationUtils, which the game sets
 * when it starts.
 */
public class PhoneManager {

    private static PhoneManager instance = new PhoneManager();

    public static PhoneManager GetInstance() {
        return instance;
    }

    /** The device's Android id. */
    public String GetDeviceID() {
        return Settings.Secure.getString(ApplicationUtils.get().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
