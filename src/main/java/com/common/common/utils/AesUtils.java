/*
 * Encrypts and decrypts text with AES in CBC mode, taking key and iv as the UTF-8 bytes of the
 * given strings.
 */
package com.common.common.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with Base64 text, the one cipher of the SDK's requests and responses.
 */
public class AesUtils {

    public static byte[] encryptBytes(String plain, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // AES needs a 16, 24 or 32 byte key and a 16 byte iv; other lengths make init throw, which
        // encryptBytes passes on and encrypt and decrypt turn into null.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
    }

    public static String encrypt(String plain, String key, String iv) {
        try {
            // Standard Base64 without line breaks.
            return Base64.getEncoder().encodeToString(encryptBytes(plain, key, iv));
        } catch (Exception e) {
            return null;
        }
    }

    /** Returns null when the text is no ciphertext of this key. */
    public static String decrypt(String base64, String key, String iv) {
        if (base64 == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            // Trimmed first; the MIME decoder also skips line breaks and other characters outside
            // the Base64 alphabet inside the text.
            byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(base64.trim()));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
