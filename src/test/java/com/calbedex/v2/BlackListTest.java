/*
 * Checks the blacklist config served at /dlog/dlogsdk.config: it drops the record types and custom
 * event ids listed for this app key, and a fetched config is kept for 12 hours. Only the K1 entry
 * applies, since the API is inited with K1. That is why LoadingCompleted, listed under OTHER,
 * still goes out. The test polls BlackListUtil.isRejected rather than checking once, because the
 * config may not be in force when initApi returns.
 */
package com.calbedex.v2;

import static org.junit.Assert.assertNull;

import android.content.Context;

import collector.CollectionServer;

import com.calbedex.v2.BlackList.BlackListUtil;
import com.calbedex.v2.vo.CustomEventVo;
import com.calbedex.v2.vo.ItemVo;
import com.calbedex.v2.vo.MoneyVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BlackListTest {

    /**
     * %s puts one record name into K1's logtype_filter, so each fetch blocks a different type.
     */
    private static final String CONFIG = "{\"config\":[{\"gameappkey\":\"OTHER\",\"logtype_filter\":[\"LoadingCompleted\"]},"
            + "{\"gameappkey\":\"K1\",\"logtype_filter\":[\"%s\"],\"customevent_filter\":[\"blocked\"]}]}";

    @Test
    public void theFetchedConfigDropsWhatItListsAndIsKeptFor12Hours() throws Exception {
        CollectionServer server = Collector.start(0);
        server.serve("/dlog/dlogsdk.config", String.format(CONFIG, "MoneyFlow"));
        Context context = RuntimeEnvironment.getApplication();
        Collector.initApi(server, context);
        waitUntilRejected("MoneyFlow");

        CalbeDexV2API.MoneyFlow(new MoneyVo());
        CalbeDexV2API.CustomEventFlow(event("blocked"));
        CalbeDexV2API.CustomEventFlow(event("open"));
        CalbeDexV2API.LoadingCompleted(1);
        // The allowed records are awaited first. This gives the dropped ones, sent earlier, time
        // to arrive if they had been sent; find then checks just once, with a 0 ms wait.
        Collector.await(server, "LoadingCompleted|");
        Collector.await(server, "CustomEvent|", "|open|");
        assertNull(Collector.find(server, "MoneyFlow|", "", 0));
        assertNull(Collector.find(server, "CustomEvent|", "|blocked|", 0));

        server.serve("/dlog/dlogsdk.config", String.format(CONFIG, "ItemFlow"));
        // This refetch comes within 12 hours of the first, so the MoneyFlow config stays in force
        // and ItemFlow is still delivered.
        BlackListUtil.getInstance(context, "K1").getConfig();
        CalbeDexV2API.ItemFlow(new ItemVo());
        Collector.await(server, "ItemFlow|");

        // LastTime is in seconds. Backdating it 12 h plus 1 s (43201 s) makes the next getConfig
        // replace the config, so ItemFlow becomes rejected.
        context.getSharedPreferences("DlogConfig", Context.MODE_PRIVATE).edit()
                .putLong("LastTime", System.currentTimeMillis() / 1000 - 12 * 60 * 60 - 1).commit();
        BlackListUtil.getInstance(context, "K1").getConfig();
        waitUntilRejected("ItemFlow");
    }

    private static CustomEventVo event(String id) {
        CustomEventVo vo = new CustomEventVo();
        vo.setEventId(id);
        return vo;
    }

    /**
     * Builds a record holding only a method key and polls every 50 ms. It fails after 10 s.
     */
    private static void waitUntilRejected(String method) throws InterruptedException {
        java.util.HashMap<String, Object> record = new java.util.HashMap<String, Object>();
        record.put("method", method);
        long deadline = System.currentTimeMillis() + 10000;
        while (!BlackListUtil.isRejected(record)) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError(method + " never rejected");
            }
            Thread.sleep(50);
        }
    }
}
