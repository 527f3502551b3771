package com.calbedex.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import collector.CollectionServer;

import com.calbedex.v2.vo.MoneyVo;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatchingTest {

    /**
     * The first record goes out at once; the twentieth queued after it flushes the twenty without
     * waiting for the 3 s timer; the rest wait for the timer. No batch holds more than twenty.
     */
    @Test
    public void twentyRecordsGoAtOnceTheRestWithTheTimerEachOnce() throws Exception {
        CollectionServer server = Collector.start(0);
        Collector.initApi(server, RuntimeEnvironment.getApplication());
        for (int i = 0; i < 23; i++) {
            MoneyVo vo = new MoneyVo();
            vo.setiMoney(i);
            CalbeDexV2API.MoneyFlow(vo);
        }
        server.await(24, 10000);
        assertEquals(Arrays.asList(1, 20, 3), server.batches());

        // A burst that flushes several times, while the timer runs too, sends each record once.
        for (int i = 0; i < 100; i++) {
            MoneyVo vo = new MoneyVo();
            vo.setiMoney(5000 + i);
            CalbeDexV2API.MoneyFlow(vo);
        }
        server.await(124, 20000);
        // A record sent twice would come within the next timer tick.
        List<String> lines = server.await(125, 3500);
        assertEquals(124, lines.size());
        for (int i = 0; i < 100; i++) {
            int found = 0;
            for (String line : lines) {
                if (line.contains("|" + (5000 + i) + "|")) {
                    found++;
                }
            }
            assertEquals("record " + (5000 + i), 1, found);
        }
        for (int batch : server.batches()) {
            assertTrue(batch <= 20);
        }
    }
}
