package com.calbedex.v2.odr;

import static com.calbedex.v2.odr.ReportTable.CRYPT;
import static com.calbedex.v2.odr.ReportTable.connectivityBroadcast;
import static com.calbedex.v2.odr.ReportTable.row;
import static com.calbedex.v2.odr.ReportTable.rows;
import static com.calbedex.v2.odr.ReportTable.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import collector.CollectionServer;

import com.calbedex.v2.CalbeDexV2API;
import com.calbedex.v2.Collector;
import com.calbedex.v2.config.SDKConfig;
import com.calbedex.v2.vo.RequestVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * With the collection server down, posted records wait encrypted in the offline store; once the
 * server is up and connectivity broadcasts arrive, they reach it once each and the table empties.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineStoreTest {

    @Test
    public void failedPostsWaitEncryptedUntilTheNetworkReturns() throws Exception {
        CollectionServer probe = Collector.start(0);
        int port = probe.port();
        probe.stop();
        CalbeDexV2API.initApi(RuntimeEnvironment.getApplication(), "G1", "K1", "C1", "D1", "3.2");
        CalbeDexV2API.LoadingCompleted(4321);
        RequestVo vo = new RequestVo();
        vo.setvUsersid("out1");
        vo.setOnlineTime("77");
        CalbeDexV2API.PlayerLogout(vo);
        waitFor("records stored", () -> row("|4321") != null && row("PlayerLogout|") != null);
        for (String[] row : rows()) {
            assertFalse(row[0], row[0].contains("127.0.0.1"));
            assertFalse(row[1], row[1].contains("|"));
            assertEquals(SDKConfig.getServerUrl(), CRYPT.decrypt(row[0]));
            assertNull(row[2]);
            assertEquals("0", row[3]);
        }

        // Network up, server still down: stored records are tried and kept, a new failure is kept.
        connectivityBroadcast();
        CalbeDexV2API.LoadingCompleted(4322);
        waitFor("records tried once", () -> "1".equals(row("|4321")[3])
                && "1".equals(row("PlayerLogout|")[3]) && "1".equals(row("|4322")[3]));

        // Server up, and two broadcasts back to back (one network change often brings several):
        // each stored record arrives once.
        CollectionServer server = new CollectionServer(port).start();
        connectivityBroadcast();
        connectivityBroadcast();
        Collector.await(server, "LoadingCompleted|", "|4321");
        Collector.await(server, "LoadingCompleted|", "|4322");
        Collector.await(server, "PlayerLogout|", "|77|");
        waitFor("table empty", () -> rows().isEmpty());
        assertEquals(3, server.lines().stream()
                .filter(line -> line.startsWith("LoadingCompleted|") || line.startsWith("PlayerLogout|")).count());

        // A logout is stored before it is sent and deleted once the server took it.
        vo.setOnlineTime("88");
        CalbeDexV2API.PlayerLogout(vo);
        Collector.await(server, "PlayerLogout|", "|88|");
        waitFor("sent logout deleted", () -> rows().isEmpty());
        server.stop();

        // A record stored after that is sent on the next broadcast.
        CalbeDexV2API.LoadingCompleted(4323);
        waitFor("record stored", () -> row("|4323") != null);
        server = new CollectionServer(port).start();
        connectivityBroadcast();
        Collector.await(server, "LoadingCompleted|", "|4323");
        waitFor("table empty again", () -> rows().isEmpty());
        server.stop();
    }
}
