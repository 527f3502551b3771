/*
 * Exercises IDSAdManager, the payment table in GameSQLiteData and Util's messages as the Unity
 * game calls them. What reached Unity is read from UnityPlayer.sent. Each test re-inits the ad
 * manager with a freshly set-up Robolectric activity. Loading and showing an ad finish only once
 * the main looper runs, so the tests idle it between steps. Unity receives
 * "HUnityCallbacks.HandleCallbacks " followed by JSON holding msgID, STATUS and either DATA or
 * REASON.
 */
package com.bramenix.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.bramenix.bridge.db.GameSQLiteData;
import com.bramenix.sdk.hunityutil.Util;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reward ads, the payment table and messages to Unity, as the Unity game uses them. */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {

    private static final String TO_UNITY = "HUnityCallbacks.HandleCallbacks ";
    private final IDSAdManager ads = IDSAdManager.GetInstance();

    @Before
    public void startGame() {
        ApplicationUtils.set(RuntimeEnvironment.getApplication());
        // setup() takes the activity through create, start and resume, so Init gets a live
        // activity.
        ads.Init(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void loadedAdPlaysAndUnityGetsOk() {
        ads.loadAd("slot");
        // Readiness is checked only after the main looper has run the queued load.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ads.isReady("slot"));
        ads.showVideoAd("ad1", "slot");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UnityPlayer.sent.toString(),
                UnityPlayer.sent.contains(TO_UNITY + "{\"msgID\":\"ad1\",\"STATUS\":\"OK\",\"DATA\":\"ok\"}"));
        // Showing uses up the loaded ad, and the slot stays not ready until the next load.
        assertFalse(ads.isReady("slot"));

        // Shown twice before the main thread runs either show: the ad plays once, the second gets Error.
        ads.loadAd("slot");
        shadowOf(Looper.getMainLooper()).idle();
        ads.showVideoAd("ad2", "slot");
        ads.showVideoAd("ad3", "slot");
        shadowOf(Looper.getMainLooper()).idle();
        // Only ad3's Error is asserted; which of the two shows actually played is not checked.
        assertTrue(UnityPlayer.sent.toString(),
                UnityPlayer.sent.contains(TO_UNITY + "{\"msgID\":\"ad3\",\"STATUS\":\"Error\",\"REASON\":\"error\"}"));
    }

    @Test
    public void showingWithoutALoadedAdSendsError() {
        assertFalse(ads.isReady("slot"));
        // No looper idle before the assert, so with nothing loaded the Error must already be in
        // UnityPlayer.sent when showVideoAd returns.
        ads.showVideoAd("ad0", "slot");
        assertTrue(UnityPlayer.sent.toString(),
                UnityPlayer.sent.contains(TO_UNITY + "{\"msgID\":\"ad0\",\"STATUS\":\"Error\",\"REASON\":\"error\"}"));
    }

    @Test
    public void paymentIsSavedQueriedAndConsumed() {
        GameSQLiteData db = GameSQLiteData.getInstance();
        db.savePaymentLog("o1", "sku1");
        assertEquals("sku1", db.queryUnconsumedOrder("o1"));
        // consumeOrder returns true for an order that was saved and not yet consumed.
        assertTrue(db.consumeOrder("o1"));
    }

    @Test
    public void consumedOrUnknownOrderIsNotReturned() {
        GameSQLiteData db = GameSQLiteData.getInstance();
        db.savePaymentLog("o2", "sku2");
        db.consumeOrder("o2");
        // Once consumed, an order is hidden from queryUnconsumedOrder. An id never saved gives
        // null, and consuming it returns false.
        assertNull(db.queryUnconsumedOrder("o2"));
        assertNull(db.queryUnconsumedOrder("o9"));
        assertFalse(db.consumeOrder("o9"));
    }

    @Test
    public void messagesReachUnity() {
        // The pairs after msgID and status become JSON keys in the order given, as DATA then NAME.
        Util.UnitySendMsg("u1", "OK", "DATA", "x", "NAME", "n");
        Util.sendUnityMessage("OnPay", "p");
        Util.sendUnityMessage("OnNull", null);
        // Only the last two entries are compared, so the OnNull call with null data must add
        // nothing to UnityPlayer.sent.
        assertEquals(Arrays.asList(TO_UNITY + "{\"msgID\":\"u1\",\"STATUS\":\"OK\",\"DATA\":\"x\",\"NAME\":\"n\"}",
                "HUnityCallbacks.OnPay p"), UnityPlayer.sent.subList(UnityPlayer.sent.size() - 2, UnityPlayer.sent.size()));
    }
}
