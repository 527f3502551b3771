/*
 * Builds its own RSA key pair, puts the public key into RSAUtil's RSA_PUBLIC_KEY by reflection,
 * and encrypts CONFIG with the private key. It serves the result at /heartbeat/config and
 * initialises against that server. Once the plug-in has stored its chosen entry, the test checks
 * the stored JSON and that a session then sends no heartbeat.
 */
package com.calbedex.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import collector.CollectionServer;

import com.calbedex.v2.utils.RSAUtil;
import com.calbedex.v2.vo.RequestVo;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The heartbeat config the server hands out at init, RSA-encrypted with a key pair of the test's
 * own, whose public key it puts in place of the plug-in's.
 */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatConfigTest {

    /**
     * There are three special entries: one for another appKey, one for K1 without dlogSdkVersion,
     * and one for K1 with it. The test expects the last one, reduced to isStop and intervalTime,
     * to be stored.
     */
    private static final String CONFIG = "{\"normal\":{\"isStop\":false,\"intervalTime\":30},\"special\":["
            + "{\"appKey\":\"other\",\"dlogSdkVersion\":\"1.7.9\",\"intervalTime\":8},"
            + "{\"appKey\":\"K1\",\"intervalTime\":7},"
            + "{\"appKey\":\"K1\",\"dlogSdkVersion\":\"1.7.9\",\"isStop\":true,\"intervalTime\":6}]}";

    @Test
    public void theGamesOwnEntryIsDecryptedAndItsStopApplied() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        Field key = RSAUtil.class.getDeclaredField("RSA_PUBLIC_KEY");
        key.setAccessible(true);
        key.set(null, Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        // Encrypting with the private key means the plug-in must decrypt with the public key
        // swapped in above.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keys.getPrivate());
        byte[] plain = CONFIG.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        // With a 1024-bit key and PKCS#1 padding, a block holds at most 128 - 11 = 117 bytes, so a
        // 300-byte config would go in as blocks of 117, 117 and 66 bytes and come out as 384
        // bytes.
        for (int i = 0; i < plain.length; i += 117) {
            encrypted.write(cipher.doFinal(plain, i, Math.min(117, plain.length - i)));
        }
        CollectionServer server = Collector.start(0);
        server.serve("/heartbeat/config", Base64.getEncoder().encodeToString(encrypted.toByteArray()));
        Context context = RuntimeEnvironment.getApplication();
        Collector.initApi(server, context);

        SharedPreferences stored = context.getSharedPreferences("preferences_heartbeat", 0);
        // The config is stored asynchronously, so this polls every 50 ms for up to 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (!stored.contains("local_heartbeat_config") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals("{\"isStop\":true,\"intervalTime\":6}", stored.getString("local_heartbeat_config", ""));
        RequestVo vo = new RequestVo();
        vo.setvUsersid("cfg1");
        // isStop is true, so even with a logged-in user the session below must leave
        // Collector.find with no HeartBeat record after waiting 2000.
        CalbeDexV2API.PlayerLogin(vo);
        Collector.await(server, "PlayerLogin|", Collector.COMMON + "cfg1|");
        CalbeDexV2API.startSession(context);
        CalbeDexV2API.finishSession(context);
        assertNull(Collector.find(server, "HeartBeat|", "", 2000));
    }
}
