/*
 * Tests how often a stored record is retried and how DSHttpClient behaves, against a local JDK
 * HttpServer that each test gets fresh from startServer and loses in stopServer. The server logs
 * every request into seen and answers "ans" plus the path, with /missing as 404 and /slow held on
 * the release latch. In the retry test the server is stopped, so each connectivity broadcast makes
 * exactly one failing attempt and raises the row's report_count by one. The client tests check
 * headers, status handling, the timeout and that shutdown drops pending callbacks.
 */
package com.calbedex.v2.odr;

import static com.calbedex.v2.odr.ReportTable.connectivityBroadcast;
import static com.calbedex.v2.odr.ReportTable.row;
import static com.calbedex.v2.odr.ReportTable.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calbedex.v2.odr.bean.ReportTask;
import com.calbedex.v2.odr.impl.DSHttpClient;
import com.calbedex.v2.odr.impl.ReportRequestExcutor;
import com.calbedex.v2.odr.internal.DSResponseHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the offline store rests on: how often a record is tried, and DSHttpClient. */
@RunWith(RobolectricTestRunner.class)
public class ReportRulesTest {

    /**
     * Synchronized because handler threads from the pool add to it while the test thread reads it;
     * the order in the final assert holds only because each request is awaited before the next is
     * sent.
     */
    private final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Also counted down in stopServer, so a /slow handler still waiting lets go of its thread
     * instead of sitting out its 20 s after the test.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer http;
    private String base;

    /** Records "METHOD /path?query X-A X-B body" and answers with "ans" + path; /missing is 404, /slow waits. */
    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool keeps /g answerable while a /slow exchange is blocked on the latch.
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            for (int b; (b = in.read()) != -1; ) {
                body.write(b);
            }
            // For a GET /g?q=1 with X-A a, X-B b and no body this gives "GET /g?q=1 a b " with a
            // trailing space, as the expected string shows.
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("X-A") + " "
                    + exchange.getRequestHeaders().getFirst("X-B") + " " + body);
            try {
                if (path.equals("/slow")) {
                    // Holds up to 20 s, longer than the 10 s the timeout test waits, so a failure
                    // there must come from the client's own timeout.
                    release.await(20, TimeUnit.SECONDS);
                }
                byte[] answer = ("ans" + path).getBytes("UTF-8");
                exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            } catch (Exception e) {
                // Reached when the client has already given up and writing the answer throws.
                exchange.close();
            }
        });
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    @After
    public void stopServer() {
        release.countDown();
        http.stop(0);
    }

    private static class Answers implements DSResponseHandler {
        final BlockingQueue<String> got = new LinkedBlockingQueue<String>();

        @Override
        public void onSuccess(int statusCode, String data) {
            got.add("ok " + statusCode + " " + data);
        }

        @Override
        public void onFailure(int statusCode, String data) {
            got.add("fail " + statusCode + " " + data);
        }

        String next() throws InterruptedException {
            // Returns null after 10 s, so a missing callback fails the assert instead of hanging.
            return got.poll(10, TimeUnit.SECONDS);
        }
    }

    @Test
    public void aStoredRecordIsTriedAgainUntilItsCountPasses20() throws Exception {
        ODRAPI.initialize(RuntimeEnvironment.getApplication());
        // base keeps the stopped port, so every attempt of the record below fails.
        http.stop(0);
        ODRAPI.submitReportTask(null, "POST", base + "/dead", "kept", false);
        // After broadcast n the count reads n; with 21 broadcasts it reads 21, and the 22nd at 985
        // removes the row.
        for (int tries = 1; tries <= 21; tries++) {
            connectivityBroadcast();
            String count = String.valueOf(tries);
            waitFor("try " + tries, () -> count.equals(row("kept")[3]));
        }
        connectivityBroadcast();
        waitFor("record dropped", () -> row("kept") == null);
    }

    @Test
    public void aReportTheServerNeverAnswersFailsAfterItsTimeout() throws Exception {
        BlockingQueue<String> result = new LinkedBlockingQueue<String>();
        ReportRequestExcutor.requestData(null, new ReportTask(), base + "/slow", "POST", "stalled",
                new ReportRequestExcutor.ReportResult() {
                    public void onSuccess(ReportTask reportingTask) {
                        result.add("sent");
                    }

                    public void onFailed(ReportTask reportingTask) {
                        result.add("failed");
                    }
                });
        assertEquals("failed", result.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void dsHttpClientSendsHeadersAndHandsOverTheAnswer() throws Exception {
        DSHttpClient client = DSHttpClient.newInstance(RuntimeEnvironment.getApplication());
        Answers answers = new Answers();
        client.addHead("X-A", "a");
        // The per-call map adds X-B on top of the client-wide X-A, and "q=1" ends up as the query
        // string.
        client.get(Collections.singletonMap("X-B", "b"), base + "/g", "q=1", answers);
        assertEquals("ok 200 ans/g", answers.next());
        client.post(Collections.singletonMap("X-B", "c"), base + "/p", "body1", answers);
        assertEquals("ok 200 ans/p", answers.next());
        // After this neither header is sent, which is why the /missing entry shows null null.
        client.removeHead();
        client.post(base + "/missing", "x", answers);
        assertEquals("fail 404 ans/missing", answers.next());
        assertEquals("[GET /g?q=1 a b , POST /p a c body1, POST /missing null null x]", seen.toString());
    }

    @Test
    public void dsHttpClientShutdownCancelsWhatIsPending() throws Exception {
        DSHttpClient client = DSHttpClient.newInstance(RuntimeEnvironment.getApplication());
        Answers cancelled = new Answers();
        client.get(base + "/slow", "", cancelled);
        // Waiting until the server has the request makes shutdown cancel a call already in flight,
        // not one still queued.
        waitFor("slow request at the server", () -> !seen.isEmpty());
        client.shutdown();
        // The released handler now answers /slow, yet cancelled must get no callback within 500 ms
        // while the client still serves a new request.
        release.countDown();
        Answers answers = new Answers();
        client.get(base + "/g", "", answers);
        assertEquals("ok 200 ans/g", answers.next());
        assertNull(cancelled.got.poll(500, TimeUnit.MILLISECONDS));
    }
}
