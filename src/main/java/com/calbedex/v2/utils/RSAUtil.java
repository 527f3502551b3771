/*
 * Decrypts the server config text. The input and the embedded public key are both Base64-decoded
 * and passed to EncryptUtils.decryptRSA with RSA/ECB/PKCS1Padding, and the bytes become a String
 * in the platform default charset. Any failure is printed and yields null.
 */
package com.calbedex.v2.utils;

import android.util.Base64;

public class RSAUtil {
    private static String RSA_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC8aeMecEunqf0B28yxIwBW7rD4gIWvxf88eww2FAtkVlpZfUbKLRtGPWdzAuKwWW0OSyhF2CYbig7w+h2F4oMvJeW30mAzA1XKs42+uUa28R3IeRHTW1iQZMjxJr5TV5n7gcHpIEBMgMf6mzshkD4ar0xr1QLgZqXFfApd3VyPpwIDAQAB";

    public static String decrypt(String text){
        String resultString = null;
        try {
            byte[] result =   EncryptUtils.decryptRSA(Base64.decode(text,Base64.NO_WRAP), Base64.decode(RSA_PUBLIC_KEY.getBytes(), Base64.NO_WRAP), true, "RSA/ECB/PKCS1Padding");
            resultString = new String(result);
        }catch (Exception e){
            e.printStackTrace();
        }

        return resultString;

    }
}
