/*
 * Encrypts text with AES in ECB mode with PKCS5 padding. The key is the MD5 hex of the key text,
 * turned back into 16 bytes for AES-128. encrypt returns the lower-case hex of the ciphertext and
 * decrypt reverses it. Any failure is printed and gives null.
 */
package com.obrivio.impl.stats.crypto;

import com.obrivio.impl.store.DisplayUtils;

import java.nio.charset.StandardCharsets;

import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a key derived from a text key: encrypt gives hex text, decrypt reads it back. Each
 * answers null when it fails.
 */
public final class Cipher {

    private Cipher() {
    }

    private static javax.crypto.Cipher init(int mode, String key) throws Exception {
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(fromHex(DisplayUtils.digest(key)), "AES"));
        return cipher;
    }

    /**
     * Reads two hex characters per byte, so "0aff" gives {0x0a, (byte) 0xff}. A trailing odd
     * character is dropped, and a non-hex pair throws, which the callers turn into null.
     */
    private static byte[] fromHex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    public static String encrypt(String text, String key) {
        try {
            return DisplayUtils.toHex(init(javax.crypto.Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decrypt(String hex, String key) {
        try {
            // The output is read as UTF-8, matching the encoding encrypt used on the input.
            return new String(init(javax.crypto.Cipher.DECRYPT_MODE, key).doFinal(fromHex(hex)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
