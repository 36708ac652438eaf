// Part of the stand-in server (see StubServer): the protocol's cipher on the server side,
// AES/CBC/PKCS5Padding with Base64 text, and the MD5 sign, in plain javax.crypto.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class StubCrypto {
    private static final byte[] KEY = "YOUR_AES_KEY_16B".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "0000000000000000".getBytes(StandardCharsets.UTF_8);

    private static Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return c;
    }

    /** ENCODE_DATA to plain text. A raw Base64 in a query string has lost its '+' to spaces: read back. */
    public static String decrypt(String base64) throws Exception {
        byte[] data = Base64.getMimeDecoder().decode(base64.trim().replace(' ', '+'));
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), StandardCharsets.UTF_8);
    }

    public static String encrypt(String plain) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    /** Lower-case hex MD5 of the plain text. */
    public static String sign(String plain) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(plain.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
