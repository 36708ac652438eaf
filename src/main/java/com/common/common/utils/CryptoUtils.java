package com.common.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Request encryption (ENCODE_DATA) and signature (sign) of the SDK's protocol.
 */
public class CryptoUtils {

    public static final String KEY = "YOUR_AES_KEY_16B";
    public static final String IV = "0000000000000000";

    public static String encrypt(String plain) {
        return AesUtils.encrypt(plain, KEY, IV);
    }

    /** Lower-case hex MD5 of the plain text. */
    public static String sign(String plain) {
        try {
            // Always 32 hex characters for the 16 digest bytes; any exception gives "".
            byte[] digest = MessageDigest.getInstance("MD5").digest(plain.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x prints a negative byte as its unsigned value: -1 becomes "ff", 10 becomes
                // "0a".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
