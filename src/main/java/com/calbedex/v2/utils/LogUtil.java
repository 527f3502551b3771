/*
 * Debug-only logging facade: each method forwards to android.util.Log at the matching level only
 * when SDKConfig.DEBUG_VERSION is true. The overloads taking objects or arrays drop null values
 * silently, while primitives are turned into strings by concatenation. On class load in debug
 * builds, a static block makes sure track.log exists under SDCARD_ROOT_DIR/v3 and recreates it
 * empty once it passes 102400 bytes; the log methods themselves write only to Log.
 */
package com.calbedex.v2.utils;

import android.util.Log;

import com.calbedex.v2.config.SDKConfig;

import java.io.File;
import java.io.IOException;

public final class LogUtil {


    static{
        // Runs once, on the first use of any LogUtil method, and only in debug builds.
        if(SDKConfig.DEBUG_VERSION){
            File file = new File(SDKConfig.SDCARD_ROOT_DIR + "/v3/track.log");
            if(!file.exists()){
                try {
                    // createNewFile needs the v3 directory to exist already; any IOException is
                    // ignored and logging carries on.
                    file.createNewFile();
                } catch (IOException e) {
                }
            }else{
                // 102400 bytes is 100 KB; a larger file is deleted and recreated empty rather than
                // trimmed.
                if(file.length() > 102400){
                    file.delete();
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Static-only class; the private constructor blocks instances.
     */
    private LogUtil() {
    }

    public static void i(String tag, CharSequence c) {
        // A null message is skipped rather than logged as "null".
        if (SDKConfig.DEBUG_VERSION && (c != null)) Log.i(tag, c.toString());
    }

    public static void i(String tag, Character c) {
        if (SDKConfig.DEBUG_VERSION && (c != null)) Log.i(tag, c.toString());
    }

    public static void i(String tag, boolean c) {
        if (SDKConfig.DEBUG_VERSION) Log.i(tag, "" + c);
    }

    public static void i(String tag, char c) {
        if (SDKConfig.DEBUG_VERSION) Log.i(tag, "" + c);
    }

    public static void i(String tag, byte[] b) {
        // Bytes are decoded with the platform default charset.
        if (SDKConfig.DEBUG_VERSION && (b != null)) Log.i(tag, new String(b));
    }

    public static void i(String tag, int c) {
        if (SDKConfig.DEBUG_VERSION) Log.i(tag, "" + c);
    }

    public static void d(String tag, CharSequence c) {
        if (SDKConfig.DEBUG_VERSION && (c != null)) Log.d(tag, c.toString());
    }

    public static void d(String tag, Character c) {
        if (SDKConfig.DEBUG_VERSION && (c != null)) Log.d(tag, c.toString());
    }

    public static void d(String tag, boolean c) {
        if (SDKConfig.DEBUG_VERSION) Log.d(tag, "" + c);
    }


    public static void d(String tag, char c) {
        if (SDKConfig.DEBUG_VERSION) Log.d(tag, "" + c);
    }

    public static void d(String tag, byte[] b) {
        if (SDKConfig.DEBUG_VERSION && (b != null)) Log.d(tag, new String(b));
    }

    public static void d(String tag, int c) {
        if (SDKConfig.DEBUG_VERSION) Log.d(tag, "" + c);
    }

    public static void w(String tag, CharSequence c) {
        if (SDKConfig.DEBUG_VERSION && (c != null)) Log.w(tag, c.toString());
    }

    public static void w(String tag, Character c) {
        if (SDKConfig.DEBUG_VERSION && (c != null)) Log.w(tag, c.toString());
    }

    public static void w(String tag, boolean c) {
        if (SDKConfig.DEBUG_VERSION) Log.w(tag, "" + c);
    }


    public static void w(String tag, char c) {
        if (SDKConfig.DEBUG_VERSION) Log.w(tag, "" + c);
    }

    public static void w(String tag, byte[] b) {
        if (SDKConfig.DEBUG_VERSION && (b != null)) Log.w(tag, new String(b));
    }

    public static void w(String tag, int c) {
        if (SDKConfig.DEBUG_VERSION) Log.w(tag, "" + c);
    }

    public static void e(String tag, Character c) {
        if (SDKConfig.DEBUG_VERSION && (c != null)) Log.e(tag, c.toString());
    }

    public static void e(String tag, CharSequence c) {
        if (SDKConfig.DEBUG_VERSION && (c != null)) Log.e(tag, c.toString());
    }

    public static void e(String tag, boolean c) {
        if (SDKConfig.DEBUG_VERSION) Log.e(tag, "" + c);
    }


    public static void e(String tag, char c) {
        if (SDKConfig.DEBUG_VERSION) Log.e(tag, "" + c);
    }

    public static void e(String tag, byte[] b) {
        if (SDKConfig.DEBUG_VERSION && (b != null)) Log.e(tag, new String(b));
    }

    public static void e(String tag, int c) {
        if (SDKConfig.DEBUG_VERSION) Log.e(tag, "" + c);
    }

    public static void e(String tag, String msg, Throwable tr) {
        // Only overload that passes a Throwable; a null msg skips the call even when tr is set.
        if (SDKConfig.DEBUG_VERSION && (msg != null)) Log.e(tag, msg, tr);
    }
}
