/*
 * Shares one server, one context and one reader of the plug-in's heartbeat table across the tests;
 * initOnce sets them up once. The tests follow heartbeat sessions started by hand, by the activity
 * lifecycle and while the server was down, and also process-importance tracking. HeartBeat records
 * are read by position: field 8 is the user, 10 the session id, 11 keep or finish, 14 a seconds
 * count compared with minBoot, and 16 the interval. advance moves the main looper's clock; until
 * and beat poll for up to 10 s because records and table rows appear asynchronously.
 */
package com.calbedex.v2;

import static com.calbedex.v2.Collector.COMMON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;

import collector.CollectionServer;

import com.calbedex.v2.model.OnlineTimeSessionBean;
import com.calbedex.v2.utils.OnlineTimeSqliteUtil;
import com.calbedex.v2.utils.OnlineTimeUtil;
import com.calbedex.v2.vo.RequestVo;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Heartbeat sessions and the foreground tracker, with the heartbeat config an earlier run stored
 * (interval 5 s) and none served now.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineTimeTest {

    private static CollectionServer server;
    private static Context context;
    private static OnlineTimeSqliteUtil db;

    @Before
    public void initOnce() throws Exception {
        if (server == null) {
            server = Collector.start(0);
            context = RuntimeEnvironment.getApplication();
            // Committed before init, so the stored interval of 5 is in place when init runs.
            context.getSharedPreferences("preferences_heartbeat", 0).edit()
                    .putString("local_heartbeat_config", "{\"isStop\":false,\"intervalTime\":5}").commit();
            HashMap<String, Object> args = new HashMap<String, Object>();
            args.put("appId", "G1");
            args.put("appKey", "K1");
            args.put("channelID", "C1");
            args.put("deviceId", "D1");
            args.put("sdkVersion", "3.2");
            // A null listener is passed because no result string is needed here.
            DlogPlugin.post(context, DlogPlugin.PATH_INIT, args, null);
            Collector.await(server, "DeviceStart|");
            // Queued behind the init task, so its record means the heartbeat part is ready too.
            CalbeDexV2API.LoadingCompleted(0);
            Collector.await(server, "LoadingCompleted|");
            context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            // Reads the SQLite table where the plug-in keeps unsent heartbeats; rows() counts from
            // it.
            db = new OnlineTimeSqliteUtil(context);
        }
    }

    @Test
    public void sessionSendsGrowingKeepBeatsThenAFinalOne() throws Exception {
        login("hb1");
        CalbeDexV2API.startSession(context);
        // The first keep beat is taken at any count. After 7 simulated seconds, a keep beat with a
        // count of 7 or more must follow, and 3 seconds later the finish beat must reach 10.
        String[] first = beat("hb1", "keep", 0);
        advance(7);
        String[] second = beat("hb1", "keep", 7);
        advance(3);
        CalbeDexV2API.finishSession(context);
        String[] last = beat("hb1", "finish", 10);
        // All three beats carry the same session id, and the finish beat reports the interval 5.
        assertEquals(first[10], second[10]);
        assertEquals(first[10], last[10]);
        assertEquals("5", last[16]);
        until(() -> rows("hb1") == 0);
    }

    @Test
    public void beatsTheServerMissesStayStoredAndTheNewestIsSentAtTheNextInit() throws Exception {
        // The port is kept so the restarted server listens where the plug-in already sends.
        int port = server.port();
        server.stop();
        login("hb2");
        CalbeDexV2API.startSession(context);
        // With the server down, the keep beat and then the finish beat are stored as rows.
        until(() -> rows("hb2") == 1);
        advance(4);
        CalbeDexV2API.finishSession(context);
        until(() -> rows("hb2") == 2);
        server = Collector.start(port);
        // Re-running init sends only the newest stored beat, the finish at 4; the older keep beat
        // is never sent but is removed as well.
        OnlineTimeUtil.getInstance().init(context);
        String[] sent = beat("hb2", "finish", 4);
        assertNull(Collector.find(server, "HeartBeat|", sent[10] + "|keep|", 0));
        assertEquals(0, rows("hb2"));
    }

    @Test
    public void firstActivityStartedBeginsASessionAndTheLastStoppedFinishesIt() throws Exception {
        login("act1");
        CalbeDexV2API.onCreate(RuntimeEnvironment.getApplication());
        // The first started activity begins the session. A second activity started and stopped
        // does not finish it, because the first is still started; only stopping the first sends
        // the finish.
        ActivityController<Activity> a = Robolectric.buildActivity(Activity.class).setup();
        String session = beat("act1", "keep", 0)[10];
        Robolectric.buildActivity(Activity.class).setup().stop();
        a.stop();
        assertEquals(session, beat("act1", "finish", 0)[10]);
        // Every heartbeat of act1 must carry that one session id.
        for (String line : server.lines()) {
            if (line.startsWith("HeartBeat|") && line.contains(COMMON + "act1|")) {
                assertTrue(line, line.contains("|" + session + "|"));
            }
        }
    }

    @Test
    public void trackerReportsLogoutInTheBackgroundAndLoginBackInTheForeground() {
        HashMap<String, Object> user = new HashMap<String, Object>();
        user.put("vUsersid", "tr1");
        user.put("Level", 7);
        DlogPlugin.post(context, DlogPlugin.PATH_LOGIN, user, null);
        Collector.await(server, "PlayerLogin|", COMMON + "tr1||||7|");
        // Cached importance makes the tracker send a logout; foreground importance sends a login
        // again, with Level 0 instead of the earlier 7.
        importance(RunningAppProcessInfo.IMPORTANCE_CACHED);
        Collector.await(server, "PlayerLogout|", COMMON + "tr1|");
        importance(RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        Collector.await(server, "PlayerLogin|", COMMON + "tr1||||0|");
    }

    private static void login(String user) {
        RequestVo vo = new RequestVo();
        vo.setvUsersid(user);
        CalbeDexV2API.PlayerLogin(vo);
    }

    private static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Replaces the shadow process list with one entry for this process, so the plug-in sees only
     * this importance.
     */
    private static void importance(int importance) {
        RunningAppProcessInfo info = new RunningAppProcessInfo();
        info.pid = Process.myPid();
        info.importance = importance;
        shadowOf(context.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(info));
    }

    private static int rows(String user) {
        int n = 0;
        for (OnlineTimeSessionBean.CacheDataBean row : db.getLocalAllData()) {
            // The trailing bar keeps hb1 from also matching rows of a user such as hb10.
            n += row.data.contains(COMMON + user + "|") ? 1 : 0;
        }
        return n;
    }

    private static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before the deadline, so one that turns true just in time still
        // passes.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** The fields of the first heartbeat of user with this type and at least minBoot seconds. */
    private static String[] beat(String user, String type, long minBoot) throws InterruptedException {
        // A one-element array lets the lambda hand back what it found. Splitting with limit -1
        // keeps trailing empty fields, so the indices stay fixed. Checking f[0] first keeps
        // shorter non-heartbeat lines from reaching f[8] or parseLong.
        String[][] hit = new String[1][];
        until(() -> {
            for (String line : server.lines()) {
                String[] f = line.split("\\|", -1);
                if (f[0].equals("HeartBeat") && f[8].equals(user) && f[11].equals(type)
                        && Long.parseLong(f[14]) >= minBoot) {
                    hit[0] = f;
                    return true;
                }
            }
            return false;
        });
        return hit[0];
    }
}
