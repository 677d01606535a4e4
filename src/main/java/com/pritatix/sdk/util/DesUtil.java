/*
 * DES encryption of strings: text is UTF-8 encoded, encrypted in ECB mode with PKCS5 padding and
 * returned as unwrapped Base64, and decryption reverses each step.
 */
package com.pritatix.sdk.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 保存订单的DES加解密，密文为Base64字符串
 */
public class DesUtil {
    public static String desEncrypt(String data, String key) throws Exception {
        byte[] result = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes("UTF-8"));
        // NO_WRAP keeps the output on one line; desDecrypt decodes with the same flag.
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    public static String desDecrypt(String data, String key) throws Exception {
        byte[] result = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP));
        return new String(result, "UTF-8");
    }

    /**
     * DESKeySpec uses the first 8 bytes of the UTF-8 key and throws if there are fewer, so both
     * directions need the same key of at least 8 bytes.
     */
    private static Cipher cipher(int mode, String key) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, factory.generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
        return cipher;
    }
}
