/*
 * Calls each CalbeDexV2API entry point and checks the record that reaches the collection server.
 * Each record is the flow name, then the common fields, then the flow's own fields, pipe-separated
 * in a fixed order. Only the first @Before run starts the server and inits the API with G1, K1,
 * C1, D1 and 3.2. All tests share that server and its lines, so each looks for its record by a
 * distinctive fragment. Unset int fields show up as 0, and unset strings show up as empty slots.
 */
package com.calbedex.v2;

import static com.calbedex.v2.Collector.COMMON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import collector.CollectionServer;

import com.calbedex.v2.config.SDKConfig;
import com.calbedex.v2.utils.HttpClientRequest;
import com.calbedex.v2.utils.HttpClientRequest.ResponseWrapper;
import com.calbedex.v2.vo.CustomEventVo;
import com.calbedex.v2.vo.ItemMoneyVo;
import com.calbedex.v2.vo.ItemVo;
import com.calbedex.v2.vo.LevelTaskVo;
import com.calbedex.v2.vo.MoneyVo;
import com.calbedex.v2.vo.PlayerExpVo;
import com.calbedex.v2.vo.RequestVo;
import com.calbedex.v2.vo.RoleVo;
import com.calbedex.v2.vo.RoundVo;
import com.calbedex.v2.vo.SnsVo;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every CalbeDexV2API call becomes a record at the collection server: its name, the common
 * fields, then its own fields in a fixed order.
 */
@RunWith(RobolectricTestRunner.class)
public class CalbeDexV2APITest {

    /**
     * Static so the init in initOnce happens once for the class, not once per test instance.
     */
    private static CollectionServer server;
    private static Context context;

    @Before
    public void initOnce() throws Exception {
        if (server == null) {
            server = Collector.start(0);
            context = RuntimeEnvironment.getApplication();
            Collector.initApi(server, context);
            // Delivers a connectivity-change broadcast and drains the main looper so receivers
            // registered by init run before any test.
            context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void initApiSendsDeviceStartAndSavesItsParameters() {
        String line = Collector.await(server, "DeviceStart|");
        assertTrue(line, line.contains(COMMON));
        // The DeviceStart record also carries the application's package name between pipes.
        assertTrue(line, line.contains("|com.talvetro.flingfighters.jrtt|"));
        SharedPreferences saved = context.getSharedPreferences("dlog_APlan", Context.MODE_PRIVATE);
        // initApi keeps the game id and SDK version in the dlog_APlan preferences as well as
        // sending them.
        assertEquals("G1", saved.getString("game_id", ""));
        assertEquals("3.2", saved.getString("sdk_Version", ""));
    }

    @Test
    public void playerRegister() {
        RequestVo vo = new RequestVo();
        vo.setvUsersid("r1");
        vo.setGameSvrId("s1");
        vo.setZoneId("z1");
        vo.setvGameUsersid("gu1");
        CalbeDexV2API.PlayerRegister(vo);
        String line = Collector.await(server, "PlayerRegister|", "|s1|z1|gu1|");
        // The registering user's id follows the common fields directly.
        assertTrue(line, line.contains(COMMON + "r1|"));
    }

    @Test
    public void playerLoginCarriesTheUserIdInLaterRecords() {
        RequestVo vo = new RequestVo();
        vo.setvUsersid("u1");
        vo.setLevel(3);
        vo.setRoleId("role1");
        CalbeDexV2API.PlayerLogin(vo);
        String login = Collector.await(server, "PlayerLogin|");
        // Login layout: the user id, three empty slots, Level 3, then 0 where the friends count
        // goes. The role id comes two slots later.
        assertTrue(login, login.contains(COMMON + "u1||||3|0|||role1|"));
        CalbeDexV2API.LoadingCompleted(1111);
        String later = Collector.await(server, "LoadingCompleted|", "|1111");
        // After login, later records carry u1 right after the common fields.
        assertTrue(later, later.contains(COMMON + "u1|"));
    }

    @Test
    public void recordsThatLackWhatTheyCannotGoWithoutAreNotSent() {
        // RequestVo instances with no user id set, which these records cannot go without.
        CalbeDexV2API.PlayerLogin(new RequestVo());
        CalbeDexV2API.PlayerLogout(new RequestVo());
        CalbeDexV2API.LoadingCompleted(3333);
        // Awaiting the later LoadingCompleted first gives the two earlier calls time to show up if
        // they had been sent.
        Collector.await(server, "LoadingCompleted|", "|3333");
        assertNull(Collector.find(server, "PlayerLogin|", COMMON + "|", 0));
        // The logout check waits 1000 ms, in case the logout record arrives after the login check.
        assertNull(Collector.find(server, "PlayerLogout|", COMMON + "|", 1000));
    }

    @Test
    public void playerLogout() {
        RequestVo vo = new RequestVo();
        vo.setvUsersid("out1");
        vo.setOnlineTime("600");
        CalbeDexV2API.PlayerLogout(vo);
        String line = Collector.await(server, "PlayerLogout|", "|600|");
        assertTrue(line, line.contains(COMMON + "out1|"));
    }

    @Test
    public void moneyFlow() {
        MoneyVo vo = new MoneyVo();
        vo.setAddOrReduce(1);
        vo.setAfterMoney(500);
        vo.setiMoney(20);
        vo.setiMoneyType(2);
        vo.setReason(7);
        vo.setLevel(3);
        vo.setExtStr1("m");
        CalbeDexV2API.MoneyFlow(vo);
        // SubReason is left unset and so appears as 0 between Reason 7 and Level 3.
        Collector.await(server, "MoneyFlow|", "|1|500|20|2|7|0|3|m");
    }

    @Test
    public void itemFlow() {
        ItemVo vo = new ItemVo();
        vo.setiGoodsType(4);
        vo.setiGoodsId(1005);
        vo.setAfterCount(9);
        vo.setCount(2);
        vo.setReason(6);
        vo.setAddOrReduce(1);
        CalbeDexV2API.ItemFlow(vo);
        // ItemFlow order: goods type, goods id, after-count, count, reason, sub-reason (0 here),
        // then AddOrReduce.
        Collector.await(server, "ItemFlow|", "|4|1005|9|2|6|0|1|");
    }

    @Test
    public void itemMoneyFlow() {
        ItemMoneyVo vo = new ItemMoneyVo();
        vo.setiGoodsType(4);
        vo.setiGoodsId(1006);
        vo.setCount(1);
        vo.setiMoney(30);
        vo.setLevel(5);
        vo.setiMoneyType(2);
        CalbeDexV2API.ItemMoneyFlow(vo);
        Collector.await(server, "ItemMoneyFlow|", "|4|1006|1|30|5|2|");
    }

    @Test
    public void playerExpFlow() {
        PlayerExpVo vo = new PlayerExpVo();
        vo.setExpChange(100);
        vo.setBeforeLevel(3);
        vo.setAfterLevel(4);
        vo.setTime(60);
        CalbeDexV2API.PlayerExpFlow(vo);
        // Reason and SubReason are unset and end the record as 0|0.
        Collector.await(server, "PlayerExpFlow|", "|100|3|4|60|0|0|");
    }

    @Test
    public void snsFlow() {
        SnsVo vo = new SnsVo();
        vo.setRecNum(2);
        vo.setCount(1);
        vo.setSNSType(3);
        vo.setSNSSubType(1);
        CalbeDexV2API.SnsFlow(vo);
        Collector.await(server, "SnsFlow|", "|2|1|3|1|");
    }

    @Test
    public void roundFlow() {
        RoundVo vo = new RoundVo();
        vo.setBattleID(77);
        vo.setBattleType(1);
        vo.setRoundScore(900);
        vo.setRoundTime(120);
        vo.setResult(1);
        vo.setRank(2);
        vo.setGold(15);
        CalbeDexV2API.RoundFlow(vo);
        Collector.await(server, "RoundFlow|", "|77|1|900|120|1|2|15|");
    }

    @Test
    public void roleFlow() {
        RoleVo vo = new RoleVo();
        vo.setiRoleId("role9");
        vo.setvRoleName("Ann");
        vo.setvRoleType(2);
        vo.setvRoleSex("f");
        vo.setvRoleLevel(8);
        vo.setVPERATIONTYPE(1);
        CalbeDexV2API.RoleFlow(vo);
        Collector.await(server, "RoleFlow|", "|role9|Ann|2|f|8|1|");
    }

    @Test
    public void customEventFlowAndTheSdksOwn() {
        CustomEventVo vo = new CustomEventVo();
        vo.setEventId("ev1");
        vo.setEventParam("p");
        vo.setEventParamValue("v");
        CalbeDexV2API.CustomEventFlow(vo);
        Collector.await(server, "CustomEvent|", "|ev1|p|v|");
        CustomEventVo sdk = new CustomEventVo();
        sdk.setEventId("ev2");
        // With isSDK set, the same call sends an LD_YFSDK_CustomEvent record. The unset param and
        // value leave empty slots.
        sdk.isSDK = true;
        CalbeDexV2API.CustomEventFlow(sdk);
        Collector.await(server, "LD_YFSDK_CustomEvent|", "|ev2|||");
    }

    @Test
    public void loadingCompleted() {
        CalbeDexV2API.LoadingCompleted(1234);
        Collector.await(server, "LoadingCompleted|", "|1234");
    }

    @Test
    public void enterCompletedFlow() {
        RequestVo vo = new RequestVo();
        vo.setGameSvrId("s2");
        vo.setZoneId("z2");
        vo.setRoleId("role2");
        vo.setLevel(9);
        CalbeDexV2API.EnterCompletedFlow(vo);
        Collector.await(server, "EnterCompletedFlow|", "|s2|z2|role2|9|");
    }

    @Test
    public void levelTaskFlowReportsHowLongTheLevelTook() throws Exception {
        LevelTaskVo vo = new LevelTaskVo();
        vo.setLevelId("lv1");
        vo.setStatus(LevelTaskVo.STATUS_START);
        CalbeDexV2API.LevelTaskFlow(vo);
        // The start record ends with status 0 and elapsed time 0.
        Collector.await(server, "LevelTaskFlow|", "|lv1|0|0");
        Thread.sleep(300);
        LevelTaskVo end = new LevelTaskVo();
        end.setLevelId("lv1");
        end.setStatus(LevelTaskVo.STATUS_END);
        CalbeDexV2API.LevelTaskFlow(end);
        // The end record has status 1. Its last field is the milliseconds since the start record
        // for lv1.
        String line = Collector.await(server, "LevelTaskFlow|", "|lv1|1|");
        // The 300 ms sleep between start and end makes 300 the lower bound.
        assertTrue(line, Long.parseLong(line.substring(line.lastIndexOf('|') + 1)) >= 300);
    }

    @Test
    public void mutableFlowSendsTheMapAsItIs() {
        LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("method", "MyFlow");
        map.put("a", 1);
        map.put("b", null);
        CalbeDexV2API.MutableFlow(map);
        // The record starts with the method value followed directly by a's value. No common fields
        // are put in between.
        Collector.await(server, "MyFlow|1|", "");
    }

    @Test
    public void aPostTheServerNeverAnswersEndsAsATimeout() throws Exception {
        // The socket is bound but nothing ever accepts or answers on it, so a POST to it can only
        // end when the client gives up.
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        System.setProperty(SDKConfig.SERVER_PROPERTY, "http://127.0.0.1:" + silent.getLocalPort());
        try {
            LinkedHashMap<String, Object> record = new LinkedHashMap<String, Object>();
            record.put("method", "Stalled");
            BlockingQueue<ResponseWrapper> result = new LinkedBlockingQueue<ResponseWrapper>();
            // requestData is called directly and the callback's responseState is put on a queue,
            // so the test can wait on it.
            HttpClientRequest.requestData(context, "", "POST", new ArrayList<LinkedHashMap<String, Object>>(
                    Collections.singletonList(record)), (url, ok, response) -> result.add(response.responseState));
            // Waits up to 10 s, so the client's timeout has to be shorter than that for this to
            // pass.
            assertEquals(ResponseWrapper.TIMEOUT_ERROR, result.poll(10, TimeUnit.SECONDS));
        } finally {
            // Points the SDK back at the shared server so later tests in this class still reach
            // it.
            System.setProperty(SDKConfig.SERVER_PROPERTY, server.url());
            silent.close();
        }
    }

    @Test
    public void setGameUidGoesOutWithLaterRecords() {
        CalbeDexV2API.setGameUid("uid9");
        CalbeDexV2API.LoadingCompleted(2222);
        // The uid set earlier sits just before the loading time in later records.
        Collector.await(server, "LoadingCompleted|", "|uid9|2222");
    }
}
