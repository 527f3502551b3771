/*
 * Drives DlogPlugin.post path by path and checks two things: the string its listener produced
 * before post returned, and the pipe-separated records the collection server receives. The server
 * and the init result live in static fields, so initOnce sets them up for the first test only, and
 * every later test posts into an already initialised plug-in. The post, ok and seen helpers turn
 * key/value pairs into the map, the listener into a comparable string, and a record check into one
 * call. Other tests push the same records through the lingdo observer bridge, and probe wrong
 * types, missing keys and bad input.
 */
package com.calbedex.v2;

import static com.calbedex.v2.Collector.COMMON;
import static com.calbedex.v2.DlogPlugin.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import collector.CollectionServer;

import com.ixlavik.lingdo.utilities.component.share.obs.LingdoObserverImpl;
import com.ixlavik.lingdo.utilities.component.share.obs.LingdoObserverableImpl;
import com.ixlavik.lingdo.utilities.component.share.obs.PostListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A game that bundles the plug-in calls DlogPlugin.post or raises lingdo observer events. */
@RunWith(RobolectricTestRunner.class)
public class DlogPluginTest {

    /**
     * Static because JUnit builds a new instance for each test; the null check in initOnce relies
     * on it to run the setup only once.
     */
    private static CollectionServer server;
    /**
     * Kept rather than asserted during setup, so a failing init is reported by
     * initPathInitialisesTheApi instead of breaking every test.
     */
    private static String initResult;

    @Before
    public void initOnce() throws Exception {
        if (server == null) {
            server = Collector.start(0);
            initResult = post(PATH_INIT, "appId", "G1", "appKey", "K1", "channelID", "C1", "deviceId", "D1", "sdkVersion", "3.2");
            // Waiting for the DeviceStart record means init has reached the server before any test
            // posts.
            Collector.await(server, "DeviceStart|");
            // Idling the main looper delivers the connectivity broadcast to its receivers now
            // instead of leaving it queued.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Arguments alternate key and value, so map("a", 1, "b", 2) gives {a=1, b=2}. An odd count
     * throws on kv[i + 1], a non-String key fails the cast, and a repeated key keeps its last
     * value.
     */
    private static HashMap<String, Object> map(Object... kv) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    /** "ok", "fail:message", or "" if the listener was not called. */
    private static String post(Context context, int path, HashMap<String, Object> map) {
        // Read as soon as post returns, so only callbacks made synchronously inside post show up;
        // a listener called later leaves the result "", and one that ran both methods would give
        // "okfail:...".
        final StringBuilder calls = new StringBuilder();
        DlogPlugin.post(context, path, map, new PostListener() {
            public void onSuccess(HashMap<String, Object> params) {
                calls.append("ok");
            }

            public void onFail(String error) {
                calls.append("fail:").append(error);
            }
        });
        return calls.toString();
    }

    private static String post(int path, Object... kv) {
        return post(RuntimeEnvironment.getApplication(), path, map(kv));
    }

    private static void ok(int path, Object... kv) {
        assertEquals("path " + path, "ok", post(path, kv));
    }

    private static void seen(String prefix, String part) {
        Collector.await(server, prefix, part);
    }

    @Test
    public void initPathInitialisesTheApi() {
        assertEquals("ok", initResult);
        seen("DeviceStart|", COMMON);
    }

    @Test
    public void playerPaths() {
        ok(PATH_LOGIN, "vUsersid", "u1", "Level", 3, "PlayerFriendsNum", 5, "vOpenId", "o1", "GuestFlag", 1, "LoginType", "wx");
        ok(PATH_REGIST, "vUsersid", "r1", "GameSvrId", "s1", "ZoneId", "z1", "vGameUsersid", "g1", "extStr1", "x");
        ok(PATH_LOGOUT, "vUsersid", "u2", "ZoneId", "z2", "Level", 4, "roleId", "role2");
        // Records list fields in a fixed order, with keys that were not passed left empty: in the
        // login record, u1 is followed by three empty fields before Level 3 and PlayerFriendsNum
        // 5.
        seen("PlayerLogin|", COMMON + "u1||||3|5|o1||||||1|||wx|");
        seen("PlayerRegister|", COMMON + "r1||s1|z1|g1|x");
        // A field that was not passed can also come out as 0, as after Level 4 here.
        seen("PlayerLogout|", COMMON + "u2|||z2|4|0|role2||");
    }

    @Test
    public void flowPaths() {
        ok(PATH_MONEY_FLOW, "AddOrReduce", 1, "AfterMoney", 500, "iMoney", 20, "iMoneyType", 2, "Reason", 7, "SubReason", 8,
                "Level", 3, "extStr1", "m");
        ok(PATH_ITEM_FLOW, "iGoodsType", 4, "iGoodsId", 1005, "AfterCount", 9, "Count", 2, "Reason", 6, "SubReason", 5, "AddOrReduce", 1);
        ok(PATH_ITEM_MONEY_FLOW, "iGoodsType", 4, "iGoodsId", 1006, "Count", 1, "iMoney", 30, "Level", 5, "iMoneyType", 2);
        ok(PATH_PLAYER_EXP_FLOW, "ExpChange", 100, "BeforeLevel", 3, "AfterLevel", 4, "Time", 60, "Reason", 2, "SubReason", 1);
        ok(PATH_SNS_FLOW, "RecNum", 2, "Count", 1, "SNSType", 3, "SNSSubType", 4);
        ok(PATH_ROUND_FLOW, "BattleID", 77, "BattleType", 1, "RoundScore", 900, "RoundTime", 120, "Result", 1, "Rank", 2, "Gold", 15);
        ok(PATH_ROLE_FLOW, "iRoleId", "role9", "vRoleName", "Ann", "vRoleType", 2, "vRoleSex", "f", "vRoleLevel", 8, "VPERATIONTYPE", 1);
        // These seven flow records are checked together by Collector.awaitFlows rather than one by
        // one with seen.
        Collector.awaitFlows(server);
    }

    @Test
    public void eventPaths() {
        ok(PATH_CUSTOM_EVENT_FLOW, "EventId", "ev1", "EventParam", "p", "EventParamValue", "v", "extStr1", "x");
        ok(PATH_SDK_CUSTOM_EVENT_FLOW, "EventId", "ev2");
        ok(PATH_LOADING_COMPLETED, "loadingTime", 1500);
        ok(PATH_ENTER_COMPLETED_FLOW, "GameSvrId", "s3", "ZoneId", "z3", "roleId", "role3", "Level", 9, "vGameUsersid", "g3");
        // The background init path gives "": post returns without calling either listener method.
        assertEquals("", post(PATH_INIT_BACKGROUND));
        // Only the tail of each record is matched, so the fields before it are not checked here.
        seen("CustomEvent|", "|ev1|p|v|x");
        seen("LD_YFSDK_CustomEvent|", "|ev2|||");
        seen("LoadingCompleted|", "|1500");
        seen("EnterCompletedFlow|", "|s3|z3|role3|9|g3");
    }

    @Test
    public void observerBridgeSendsRegisterLoginAndLogout() {
        Context context = RuntimeEnvironment.getApplication();
        LingdoObserverableImpl bridge = LingdoObserverableImpl.getInstance();
        // The bridge takes its own keys: player_id and open_id land in the same login fields as
        // vUsersid and vOpenId, ch9 appears near the end of the record, and game_id does not
        // appear in it at all.
        bridge.notify(context, PATH_LOGIN, map("player_id", "ob1", "open_id", "op1", "game_id", "G9", "channel_id", "ch9"));
        bridge.notify(context, PATH_REGIST, map("player_id", "ob2"));
        bridge.notify(context, PATH_LOGOUT, map("player_id", "ob3"));
        // Level and PlayerFriendsNum, not supplied, come out as 0 here, unlike the empty fields
        // that PATH_LOGIN leaves.
        seen("PlayerLogin|", COMMON + "ob1||||0|0|op1||||||0|ch9|");
        seen("PlayerRegister|", COMMON + "ob2|");
        seen("PlayerLogout|", COMMON + "ob3|");

        // A listener that removes itself in its callback does not cut off the ones after it.
        final List<Integer> heard = new ArrayList<Integer>();
        bridge.register(new LingdoObserverImpl() {
            public void lingdoListerner(Context c, int code, HashMap<String, Object> params) {
                bridge.remove(this);
            }
        });
        bridge.register(new LingdoObserverImpl() {
            public void lingdoListerner(Context c, int code, HashMap<String, Object> params) {
                heard.add(code);
            }
        });
        bridge.notify(context, 0, map());
        assertEquals(Arrays.asList(0), heard);
    }

    @Test
    public void wrongTypedValuesFail() {
        // Each wrong Java type is refused through onFail with its own message: a String where an
        // int is expected, an int where a String is expected, a Long for loadingTime, and an int
        // appId at init.
        assertEquals("fail:传入的参数iMoney并非我们要求的int类型", post(PATH_MONEY_FLOW, "iMoney", "20"));
        assertEquals("fail:传入的参数vUsersid并非我们要求的String类型", post(PATH_REGIST, "vUsersid", 7));
        assertEquals("fail:传入参数的类型不对", post(PATH_LOADING_COMPLETED, "loadingTime", 1500L));
        assertEquals("fail:传入参数强转String失败",
                post(PATH_INIT, "appId", 1, "appKey", "K1", "channelID", "C1", "deviceId", "D1", "sdkVersion", "3"));
    }

    @Test
    public void aMissingValueStopsTheRequest() {
        // For register, login and logout, a map holding only GameSvrId gets no callback at all, so
        // the result is "", and the last check confirms none of these reached the server.
        for (int path : new int[] {PATH_REGIST, PATH_LOGIN, PATH_LOGOUT}) {
            assertEquals("path " + path, "", post(path, "GameSvrId", "lost"));
        }
        assertEquals("", post(PATH_CUSTOM_EVENT_FLOW, "EventParam", "lost"));
        assertEquals("", post(PATH_SDK_CUSTOM_EVENT_FLOW, "EventParam", "lost"));
        // Init and loading completion report the missing value through onFail instead; loadTime
        // below is not the loadingTime key, so it counts as missing.
        assertEquals("fail:传入参数为空", post(PATH_INIT, "appId", "G1"));
        assertEquals("fail:传入参数为空", post(PATH_LOADING_COMPLETED));
        assertEquals("fail:传入参数为空", post(PATH_LOADING_COMPLETED, "loadTime", 1500));
        // SNS_FLOW is accepted with only extStr1, so not every path stops on a missing value.
        ok(PATH_SNS_FLOW, "extStr1", "kept");
        seen("SnsFlow|", "|kept");
        // No record of any type may contain "lost", which covers every request above that produced
        // "".
        assertNull(Collector.find(server, "", "lost", 0));
    }

    @Test
    public void unknownPathOrNoInputFails() {
        // An unknown path, a null context and a null map each come back through onFail with a
        // distinct message.
        assertEquals("fail:post: 传入的Path错误", post(9999));
        assertEquals("fail:post: Context为空", post(null, PATH_LOGIN, map()));
        assertEquals("fail:post: dataMap为空", post(RuntimeEnvironment.getApplication(), PATH_LOGIN, null));
    }
}
