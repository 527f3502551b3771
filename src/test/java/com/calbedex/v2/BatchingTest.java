package com.calbedex.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import collector.CollectionServer;

import com.calbedex.v2.vo.MoneyVo;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatchingTest {

    /**
     * The first record goes out at once; the twentieth queued after it flushes the twenty without
     * waiting for the 3 s timer; the rest wait for the timer.
     */
    @Test
    public void twentyRecordsGoAtOnceTheRestWithTheTimer() throws Exception {
        CollectionServer server = Collector.start(0);
        Collector.initApi(server, RuntimeEnvironment.getApplication());
        long start = System.currentTimeMillis();
        for (int i = 0; i < 23; i++) {
            MoneyVo vo = new MoneyVo();
            vo.setiMoney(i);
            CalbeDexV2API.MoneyFlow(vo);
        }
        server.await(21, 10000);
        assertTrue(System.currentTimeMillis() - start < 2500);
        server.await(24, 10000);
        assertTrue(System.currentTimeMillis() - start >= 1000);
        assertEquals(Arrays.asList(1, 20, 3), server.batches());
    }
}
