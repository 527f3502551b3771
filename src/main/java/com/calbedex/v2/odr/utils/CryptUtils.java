package com.calbedex.v2.odr.utils;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding text cipher for the report database. The SHA-256 digest of the key text
 * gives the AES-128 key (first 16 bytes) and the IV (last 16 bytes). The IV is fixed, so the same
 * text always encrypts to the same Base64 (NO_WRAP) string. Text is UTF-8.
 */
public class CryptUtils {

    private static final String TAG = "ODR_CryptUtils";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final SecretKeySpec keySpec;
    private final IvParameterSpec ivSpec;

    public CryptUtils(String key) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-256 not available", e);
        }
        keySpec = new SecretKeySpec(Arrays.copyOfRange(digest, 0, 16), "AES");
        ivSpec = new IvParameterSpec(Arrays.copyOfRange(digest, 16, 32));
    }

    /**
     * Returns null for null input, or if encryption fails (logged).
     */
    public String encrypt(String plainText) {
        if (plainText == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            byte[] encrypted = cipher.doFinal(plainText.getBytes(UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "encrypt failed: " + e);
            return null;
        }
    }

    /**
     * Returns null for null input, and for text that is not Base64 or was not encrypted with this
     * key (logged).
     */
    public String decrypt(String cipherText) {
        if (cipherText == null) {
            return null;
        }
        try {
            byte[] encrypted = Base64.decode(cipherText, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            return new String(cipher.doFinal(encrypted), UTF_8);
        } catch (Exception e) {
            Log.e(TAG, "decrypt failed: " + e);
            return null;
        }
    }
}
