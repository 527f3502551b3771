/*
 * Runs three cases against one server. After u7 logs in, LogoutDataHandler.init sends the stored
 * logout. After u8 logs in, the default uncaught-exception handler sends it. After u9 logs in and
 * explicitly logs out, a second init must send nothing more for u9, which the final count proves.
 */
package com.calbedex.v2;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import collector.CollectionServer;

import com.calbedex.v2.error.LogoutDataHandler;
import com.calbedex.v2.vo.RequestVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * A login prepares the logout record; an explicit logout clears it; the next init and the crash
 * handler send one that is left.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutRecordTest {

    @Test
    public void theStoredLogoutRecordIsSentOnceUnlessTheUserLoggedOut() throws Exception {
        CollectionServer server = Collector.start(0);
        Context context = RuntimeEnvironment.getApplication();
        Collector.initApi(server, context);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        CalbeDexV2API.PlayerLogin(user("u7"));
        Collector.await(server, "PlayerLogin|", "|u7|");
        LogoutDataHandler.init(context);
        Collector.await(server, "PlayerLogout|", "|u7|");

        CalbeDexV2API.PlayerLogin(user("u8"));
        Collector.await(server, "PlayerLogin|", "|u8|");
        // Calls the installed default handler directly instead of throwing, so the test thread
        // keeps running.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
        Collector.await(server, "PlayerLogout|", "|u8|");

        CalbeDexV2API.PlayerLogin(user("u9"));
        CalbeDexV2API.PlayerLogout(user("u9"));
        Collector.await(server, "PlayerLogout|", "|u9|");
        LogoutDataHandler.init(context);
        // Waiting for this u10 logout gives the second init time to send any leftover u9 record
        // before the count.
        CalbeDexV2API.PlayerLogout(user("u10"));
        Collector.await(server, "PlayerLogout|", "|u10|");
        assertEquals(1, logouts(server, "|u9|"));
    }

    private static RequestVo user(String id) {
        RequestVo vo = new RequestVo();
        vo.setvUsersid(id);
        return vo;
    }

    /**
     * Callers pass the id between bars, so "|u9|" does not also count a user such as u90.
     */
    private static int logouts(CollectionServer server, String part) {
        int n = 0;
        for (String line : server.lines()) {
            if (line.startsWith("PlayerLogout|") && line.contains(part)) {
                n++;
            }
        }
        return n;
    }
}
