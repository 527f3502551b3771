package com.calbedex.v2;

import static org.junit.Assert.fail;

import android.content.Context;

import collector.CollectionServer;

import com.calbedex.v2.config.SDKConfig;

import java.io.IOException;

/**
 * The collection-server stand-in on 127.0.0.1, with SDKConfig's setting pointed at it.
 */
public final class Collector {

    public static final String COMMON = "|G1|K1|C1|D1|3.2|1.7.9|";

    private Collector() {
    }

    public static CollectionServer start(int port) throws IOException {
        CollectionServer server = new CollectionServer(port).start();
        System.setProperty(SDKConfig.SERVER_PROPERTY, server.url());
        return server;
    }

    /** Inits the API the way a game does and waits for its DeviceStart record. */
    public static void initApi(CollectionServer server, Context context) {
        CalbeDexV2API.initApi(context, "G1", "K1", "C1", "D1", "3.2");
        await(server, "DeviceStart|");
    }

    /** The first line that starts with prefix and holds part, waiting up to 10 s. */
    public static String await(CollectionServer server, String prefix, String part) {
        String line = find(server, prefix, part, 10000);
        if (line == null) {
            fail("no record " + prefix + "..." + part + " in " + server.lines());
        }
        return line;
    }

    public static String await(CollectionServer server, String prefix) {
        return await(server, prefix, "");
    }

    /** The first line with prefix and part that arrives within millis, or null. */
    public static String find(CollectionServer server, String prefix, String part, long millis) {
        long deadline = System.currentTimeMillis() + millis;
        while (true) {
            for (String line : server.lines()) {
                if (line.startsWith(prefix) && line.contains(part)) {
                    return line;
                }
            }
            if (System.currentTimeMillis() > deadline) {
                return null;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return null;
            }
        }
    }

    /**
     * The seven flow records that both entry points' tests send, each with its own fields.
     */
    public static void awaitFlows(CollectionServer server) {
        await(server, "MoneyFlow|", "|1|500|20|2|7|8|3|m");
        await(server, "ItemFlow|", "|4|1005|9|2|6|5|1|");
        await(server, "ItemMoneyFlow|", "|4|1006|1|30|5|2|");
        await(server, "PlayerExpFlow|", "|100|3|4|60|2|1|");
        await(server, "SnsFlow|", "|2|1|3|4|");
        await(server, "RoundFlow|", "|77|1|900|120|1|2|15|");
        await(server, "RoleFlow|", "|role9|Ann|2|f|8|1|");
    }
}
