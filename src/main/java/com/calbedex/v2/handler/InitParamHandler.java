/*
 * Builds the four beans that every record's common columns come from. The game and terminal beans
 * are filled from init's arguments and from live device queries, the common bean gets a fixed SDK
 * version and the session start time, and the user bean starts fresh. AssembleHandler reads them
 * through the getters, and setGameUid changes the game bean afterwards.
 */
package com.calbedex.v2.handler;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.calbedex.v2.model.CommonParamBean;
import com.calbedex.v2.model.GameInfoBean;
import com.calbedex.v2.model.TerminalBean;
import com.calbedex.v2.model.UserParamBean;
import com.calbedex.v2.utils.DensityUtil;

import java.util.Locale;

/**
 * Holds the beans every record is assembled from. They are null until init, which CalbeDexV2API
 * runs once on its executor before any event task.
 */
public class InitParamHandler {

    private static GameInfoBean gameInfoBean;
    private static TerminalBean terminalBean;
    private static UserParamBean userParamBean;
    private static CommonParamBean commonParamBean;

    public static void init(Context context, String appId, String appKey, String channelId, String deviceId, String sdkVersion) {
        GameInfoBean game = new GameInfoBean();
        game.setvGameId(appId);
        game.setvGameAppkey(appKey);
        game.setChannelID(channelId);
        // clientVersion comes from the caller's sdkVersion argument, whereas DlogSdkVersion is the
        // fixed value set below.
        game.setClientVersion(sdkVersion);
        game.setGpkg(context.getPackageName());

        TerminalBean terminal = new TerminalBean();
        terminal.setDeviceId(deviceId);
        terminal.setBrand(Build.BRAND);
        terminal.setSystemSoftware("Android " + Build.VERSION.RELEASE);
        terminal.setSystemHardware(Build.MODEL);
        terminal.setCpuHardware(Build.HARDWARE);
        terminal.setSysLang(Locale.getDefault().toString());
        terminal.setAndroidSystemID(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        // Element 0 is used as the width and element 1 as the height.
        int[] screenSize = DensityUtil.getInstance().getScreenSize(context);
        terminal.setScreenWidth(String.valueOf(screenSize[0]));
        terminal.setScreenHight(String.valueOf(screenSize[1]));
        terminal.setDensity(String.valueOf(context.getResources().getDisplayMetrics().density));
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        // totalMem is the device's total memory in bytes, sent as text.
        terminal.setMemory(String.valueOf(memoryInfo.totalMem));
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service telecomOper is never set, and the same holds for network
        // when there is no active connection; both then reach the record as whatever the bean
        // holds unset.
        if (telephonyManager != null) {
            terminal.setTelecomOper(telephonyManager.getNetworkOperatorName());
        }
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (networkInfo != null) {
            terminal.setNetwork(networkInfo.getTypeName());
        }

        CommonParamBean common = new CommonParamBean();
        common.setDlogSdkVersion("1.7.9");
        // Session start in wall-clock milliseconds.
        common.setmSessionStartTime(System.currentTimeMillis());

        // The static fields are assigned only after all device queries succeed. An exception above
        // leaves the previous beans in place, or null on the first init.
        gameInfoBean = game;
        terminalBean = terminal;
        // A new UserParamBean on every init, so a second init drops the player recorded before it.
        userParamBean = new UserParamBean();
        commonParamBean = common;
    }

    /** The uid goes out with every later record. */
    public static void setGameUid(String uid) {
        // Throws NullPointerException before init. After it, getCommonMap puts this uid into every
        // record built later.
        gameInfoBean.setUid(uid);
    }

    public static GameInfoBean getGameInfoBean() {
        return gameInfoBean;
    }

    public static TerminalBean getTerminalBean() {
        return terminalBean;
    }

    /** Its vUsersid is the player of the last register, login or logout. */
    public static UserParamBean getUserParamBean() {
        return userParamBean;
    }

    public static CommonParamBean getCommonParamBean() {
        return commonParamBean;
    }
}
