/*
 * Drives IDSEventLogManager the way the Unity game does, then checks two places: the records that
 * reach the collection server, and the events recorded by the analytics SDK in
 * AppLogNewUtils.events. Only the first @Before run starts a CollectionServer, inits the logger
 * and waits for its DeviceStart record. Static fields keep that server and the init timestamps for
 * every later test in the class. Records are looked up by prefix and fragment with
 * Collector.await, so the order in which they arrive is never asserted.
 */
package com.bramenix.bridge;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import collector.CollectionServer;

import com.calbedex.v2.Collector;
import com.ss.android.common.lib.AppLogNewUtils;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Unity game's event reports reach the collection server and the analytics SDK. */
@RunWith(RobolectricTestRunner.class)
public class IDSEventLogManagerTest {

    private static final String COMMON = "|YOUR_APP_ID|YOUR_APP_KEY|TAPS0N00202|and-7|3.2|1.7.9|";
    /**
     * Static because JUnit makes a new instance for each test method, and the one-time setup in
     * startGame must outlive them.
     */
    private static CollectionServer server;
    /**
     * initStart and initEnd bracket the Init call, so the LoadingComplete test can bound its
     * elapsed time without knowing the exact moment Init noted.
     */
    private static long initStart;
    private static long initEnd;
    private final IDSEventLogManager log = IDSEventLogManager.GetInstance();

    @Before
    public void startGame() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationUtils.set(app);
        // The expected COMMON fields hold and-7, which is the device id set here.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "and-7");
        if (server == null) {
            server = Collector.start(0);
            initStart = System.currentTimeMillis();
            log.Init(app, true);
            initEnd = System.currentTimeMillis();
            Collector.await(server, "DeviceStart|", COMMON);
            // Queues a connectivity-change broadcast, then drains the main looper so any receiver
            // registered during Init has run before the first test.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void reportsReachTheCollectorAndTheAnalyticsSdk() {
        log.ReportLogin("p7", 5);
        log.ReportCustomEvent("ev7", "p", "v", "x");
        // The arguments map to MoneyFlow fields out of order. (1, 7, 20, 2, 3) becomes
        // |1|0|20|2|7|0|3|, so 7 lands in Reason and 3 in Level, while AfterMoney and SubReason
        // stay 0.
        log.ReportMoneyFlow(1, 7, 20, 2, 3);
        // (1, 6, 1005, 2, 4) becomes |4|1005|0|2|6|0|1|. The last argument is the goods type and
        // the first is AddOrReduce, which closes the record.
        log.ReportItemFlow(1, 6, 1005, 2, 4);
        log.ReportItemMoneyFlow(1006, 1, 4, 30, 2, 5);
        log.ReportLogout("p7", 6);
        Collector.await(server, "PlayerLogin|", COMMON + "p7||||5|0|and-7||p7|");
        Collector.await(server, "CustomEvent|", "|ev7|p|v|x");
        Collector.await(server, "MoneyFlow|", "|1|0|20|2|7|0|3|");
        Collector.await(server, "ItemFlow|", "|4|1005|0|2|6|0|1|");
        Collector.await(server, "ItemMoneyFlow|", "|4|1006|1|30|5|2|");
        Collector.await(server, "PlayerLogout|", COMMON + "p7||||6|0|p7|");
        log.ReportRegister("phone", true);
        log.ReportUpgradeLevel(9);
        // Register and level-up are checked only in the SDK's event list. containsAll ignores both
        // the order and any extra events.
        assertTrue(AppLogNewUtils.events.toString(), AppLogNewUtils.events.containsAll(Arrays.asList(
                "onEventV3 ev7 {\"eventParam\":\"v\"}", "purchase buyitem null 1006 1 null 2 true 30",
                "register phone true", "updateLevel 9")));
    }

    @Test
    public void loadingCompleteReportsTheMillisecondsSinceInit() {
        long before = System.currentTimeMillis();
        log.LoadingComplete();
        long after = System.currentTimeMillis();
        String line = Collector.await(server, "LoadingCompleted|");
        // The last |-separated field of the record is the elapsed milliseconds.
        long ms = Long.parseLong(line.substring(line.lastIndexOf('|') + 1));
        // Init started timing somewhere in [initStart, initEnd], and LoadingComplete measured
        // somewhere in [before, after]. For example, with Init at 1000–1040 and the call at
        // 5000–5010, ms must lie in 3960..4010.
        assertTrue(line, ms >= before - initEnd && ms <= after - initStart);
    }
}
