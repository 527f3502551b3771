/*
 * Checks that initApiOnBackground reads its parameters from the dlog_APlan preferences, logs and
 * does nothing while sdk_Version is missing, and initialises once all five keys are saved. A money
 * flow posted before any init is never sent and is logged as an init error. A login posted right
 * after the init is queued still arrives after DeviceStart.
 */
package com.calbedex.v2;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import collector.CollectionServer;

import com.calbedex.v2.vo.MoneyVo;
import com.calbedex.v2.vo.RequestVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InitApiOnBackgroundTest {

    @Test
    public void initialisesFromTheSavedParametersOnlyWhenAllAreThere() throws Exception {
        CollectionServer server = Collector.start(0);
        Context context = RuntimeEnvironment.getApplication();
        MoneyVo early = new MoneyVo();
        early.setiMoney(404);
        // Posted before any init, so it is expected only as an error log, never as a MoneyFlow
        // record.
        CalbeDexV2API.MoneyFlow(early);

        SharedPreferences.Editor saved = context.getSharedPreferences("dlog_APlan", Context.MODE_PRIVATE).edit()
                .putString("game_id", "G1").putString("app_key", "K1").putString("channel_id", "C1")
                .putString("device_id", "D1");
        // commit writes synchronously, so the keys are readable when initApiOnBackground runs on
        // the next line.
        saved.commit();
        CalbeDexV2API.initApiOnBackground(context);
        assertTrue(logged("dlog", "参数缺失"));

        // The same editor now adds sdk_Version, completing the five keys the first attempt lacked.
        saved.putString("sdk_Version", "3.2").commit();
        CalbeDexV2API.initApiOnBackground(context);
        // A login made before the queued init task has run is sent once init finishes.
        RequestVo login = new RequestVo();
        login.setvUsersid("early1");
        CalbeDexV2API.PlayerLogin(login);
        Collector.await(server, "DeviceStart|", Collector.COMMON);
        Collector.await(server, "PlayerLogin|", Collector.COMMON + "early1|");
        assertNull(Collector.find(server, "MoneyFlow|", "", 0));
        assertTrue(logged("Dsv2Trackstat", "init CalbeDexAPI error"));
    }

    /**
     * Searches the log lines Robolectric captured under this tag for one containing part.
     */
    private static boolean logged(String tag, String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }
}
