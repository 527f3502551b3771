/*
 * The host reaches the dlog plug-in through SDKRouter routes named "dlog/<method>" and through
 * MsldNotifyListener messages. This test checks both paths against the collection server. The
 * one-time @Before seeds the router with the answers the plug-in asks the host for, such as app id
 * and key, and inits the router. It then sends message 4097 and waits for DeviceStart. Each route
 * call is judged by its callback, and the resulting records are awaited by fragment.
 */
package com.calbedex.v2;

import static com.calbedex.v2.Collector.COMMON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import collector.CollectionServer;

import com.ms.base.event.notify.MsldMessage;
import com.ms.base.event.notify.MsldNotifyListener;
import com.ms.base.router.sdk.SDKRouter;
import com.ms.base.router.sdk.SDKRouterCallBack;
import com.ms.base.utils.ApplicationCache;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The host reaches the plug-in by messages and "dlog/<method>" routes of its router. */
@RunWith(RobolectricTestRunner.class)
public class DlogPluginProviderTest {

    private static CollectionServer server;
    private static final SDKRouter ROUTER = SDKRouter.getInstance();

    @Before
    public void initOnce() throws Exception {
        if (server == null) {
            server = Collector.start(0);
            Context app = RuntimeEnvironment.getApplication();
            ApplicationCache.set(app);
            // Pairs of name and value; each name is answered under "coreData/get" plus that name.
            String[] answers = {"AppID", "G1", "AppKey", "K1", "ChannelID", "C1", "DeviceID", "D1", "SdkVersion", "3.2"};
            for (int i = 0; i < answers.length; i += 2) {
                ROUTER.putAnswer("coreData/get" + answers[i], answers[i + 1]);
            }
            ROUTER.init(app, "plugindlog");
            // Message 4097 makes the plug-in init with the host's answers, which gives the
            // DeviceStart below.
            MsldNotifyListener.get().notify(new MsldMessage(4097));
            Collector.await(server, "DeviceStart|");
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** "ok", "fail:message", or "" if the callback was not called. */
    private static String route(String method, Object... kv) {
        // kv alternates key and value, so an odd-length kv would fail on kv[i + 1].
        HashMap<String, Object> params = new HashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            params.put((String) kv[i], kv[i + 1]);
        }
        final StringBuilder calls = new StringBuilder();
        // The string is read right after action returns. A callback that runs later is never seen
        // and reads as "".
        ROUTER.action(RuntimeEnvironment.getApplication(), "dlog/" + method, params, new SDKRouterCallBack() {
            public void onSuccess(String msg, Object data) {
                calls.append("ok");
            }

            public void onFail(int code, String msg, Object data) {
                calls.append("fail:").append(msg);
            }
        });
        return calls.toString();
    }

    private static void ok(String method, Object... kv) {
        assertEquals(method, "ok", route(method, kv));
    }

    private static void seen(String prefix, String part) {
        Collector.await(server, prefix, part);
    }

    @Test
    public void initMessageInitialisesWithTheHostsAnswers() {
        // COMMON holds G1, K1, C1, D1 and 3.2 as answered by the router, plus 1.7.9, which the
        // host was not asked for.
        seen("DeviceStart|", COMMON);
    }

    @Test
    public void loginMessageLogsInAndCodeOneLogsOutThenIn() {
        ROUTER.putAnswer("login/getPlayerId", "h1");
        // Message 4098 logs in the player id the host answers for login/getPlayerId.
        MsldNotifyListener.get().notify(new MsldMessage(4098));
        seen("PlayerLogin|", COMMON + "h1|");
        ROUTER.putAnswer("login/getPlayerId", "h2");
        // Code 1 logs out, then logs in again. Both records carry h2, so the player id is asked
        // for afresh when the message arrives.
        MsldNotifyListener.get().notify(new MsldMessage(1));
        seen("PlayerLogout|", COMMON + "h2|");
        seen("PlayerLogin|", COMMON + "h2|");
    }

    @Test
    public void playerRoutes() {
        ok("login", "vUsersid", "u1", "Level", 3, "PlayerFriendsNum", 5, "vOpenId", "o1", "GuestFlag", 1, "LoginType", "wx");
        ok("regist", "vUsersid", "r1", "GameSvrId", "s1", "ZoneId", "z1", "vGameUsersid", "g1", "extStr1", "x");
        ok("logout", "vUsersid", "u2", "ZoneId", "z2", "Level", 4, "roleId", "role2");
        // Login with every key set fills its later slots too: friends 5, open id o1, guest flag 1
        // and login type wx.
        seen("PlayerLogin|", COMMON + "u1||||3|5|o1||||||1|||wx|");
        seen("PlayerRegister|", COMMON + "r1||s1|z1|g1|x");
        // The logout record puts ZoneId in the fourth slot after the user id, and roleId after the
        // 0 friends count.
        seen("PlayerLogout|", COMMON + "u2|||z2|4|0|role2||");
    }

    @Test
    public void flowRoutes() {
        // Route keys match the VO field names, and the values are ints. awaitFlows checks that
        // each value ends up in its own slot.
        ok("moneyFlow", "AddOrReduce", 1, "AfterMoney", 500, "iMoney", 20, "iMoneyType", 2, "Reason", 7, "SubReason", 8, "Level", 3,
                "extStr1", "m");
        ok("itemFlow", "iGoodsType", 4, "iGoodsId", 1005, "AfterCount", 9, "Count", 2, "Reason", 6, "SubReason", 5, "AddOrReduce", 1);
        ok("itemMoneyFlow", "iGoodsType", 4, "iGoodsId", 1006, "Count", 1, "iMoney", 30, "Level", 5, "iMoneyType", 2);
        ok("playerExpFlow", "ExpChange", 100, "BeforeLevel", 3, "AfterLevel", 4, "Time", 60, "Reason", 2, "SubReason", 1);
        ok("snsFlow", "RecNum", 2, "Count", 1, "SNSType", 3, "SNSSubType", 4);
        ok("roundFlow", "BattleID", 77, "BattleType", 1, "RoundScore", 900, "RoundTime", 120, "Result", 1, "Rank", 2, "Gold", 15);
        ok("roleFlow", "iRoleId", "role9", "vRoleName", "Ann", "vRoleType", 2, "vRoleSex", "f", "vRoleLevel", 8, "VPERATIONTYPE", 1);
        Collector.awaitFlows(server);
    }

    @Test
    public void eventRoutes() {
        ok("customEventFlow", "EventId", "ev1", "EventParam", "p", "EventParamValue", "v", "extStr1", "x");
        // The sdk variant sends the LD_YFSDK_CustomEvent record; the unset fields leave three
        // empty slots.
        ok("sdkCustomEventFlow", "EventId", "ev2");
        ok("loadingCompleted", "loadingTime", 1500);
        ok("enterCompletedFlow", "GameSvrId", "s3", "ZoneId", "z3", "roleId", "role3", "Level", 9, "vGameUsersid", "g3");
        seen("CustomEvent|", "|ev1|p|v|x");
        seen("LD_YFSDK_CustomEvent|", "|ev2|||");
        seen("LoadingCompleted|", "|1500");
        seen("EnterCompletedFlow|", "|s3|z3|role3|9|g3");
    }

    @Test
    public void sessionRoutesBeatForALoggedInPlayer() {
        ok("login", "vUsersid", "beat1");
        seen("PlayerLogin|", COMMON + "beat1|");
        ok("onCreate");
        // A session started for a logged-in player sends a HeartBeat carrying that player's id.
        ok("startSession");
        seen("HeartBeat|", COMMON + "beat1|");
        ok("finishSession");
        // Finishing the session sends one more HeartBeat marked finish.
        seen("HeartBeat|", "|finish|");
        // initApiOnBackground returns without calling either callback.
        assertEquals("", route("initApiOnBackground"));
    }

    @Test
    public void wrongTypedValuesFail() {
        // A string that is not a whole number fails with a message naming the key, iMoney here. A
        // non-numeric loadingTime fails with a wrong-type message. With no loadingTime at all, the
        // failure says the parameter is empty.
        assertEquals("fail:传入的参数iMoney无法转换成Dlog需要的int类型", route("moneyFlow", "iMoney", "1.5"));
        assertEquals("fail:传入参数的类型不对", route("loadingCompleted", "loadingTime", "abc"));
        assertEquals("fail:传入参数为空", route("loadingCompleted"));
    }

    @Test
    public void aMissingRequiredValueStopsTheRequest() {
        for (String method : new String[] {"regist", "login", "logout"}) {
            // Without a user id, these three routes call neither callback and send nothing.
            assertEquals(method, "", route(method, "GameSvrId", "lost"));
        }
        // The custom-event routes likewise stop when EventId is missing.
        assertEquals("", route("customEventFlow", "EventParam", "lost"));
        assertEquals("", route("sdkCustomEventFlow", "EventParam", "lost"));
        // snsFlow needs none of its keys, so a record with only extStr1 is still sent.
        ok("snsFlow", "extStr1", "kept");
        seen("SnsFlow|", "|kept");
        // An empty prefix matches every line. No record anywhere may hold a value sent with a
        // stopped request.
        assertNull(Collector.find(server, "", "lost", 0));
    }
}
