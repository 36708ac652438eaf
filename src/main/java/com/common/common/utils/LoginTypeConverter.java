package com.common.common.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Conversions of loosely typed values (online config, login types).
 */
public class LoginTypeConverter {

    /** Login type codes in the order of LoginManager's loginTypeNames ("" where no code maps). */
    private static final String[] TYPE_ORDER = {"0", "1", "2", "3", "4", "5", "7", "", "6", "8"};

    /**
     * Numbers are truncated by intValue, e.g. 2.9 gives 2; text is trimmed, so " 12 " gives 12,
     * while "1.5" gives def.
     */
    public static int toInt(Object value, int def) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value != null) {
            try {
                return Integer.parseInt(value.toString().trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return def;
    }

    public static int asInt(Object value, int def) {
        return toInt(value, def);
    }

    public static String asString(Object value, String def) {
        return value == null ? def : value.toString();
    }

    /** Base64 of a byte array, or of a text's UTF-8 bytes; "" for null. */
    public static String encode(Object value) {
        if (value == null) {
            return "";
        }
        byte[] bytes = value instanceof byte[] ? (byte[]) value : value.toString().getBytes(StandardCharsets.UTF_8);
        // E.g. "ab" gives "YWI="; byte arrays are encoded as they are.
        return Base64.getEncoder().encodeToString(bytes);
    }

    public static String loginTypeOf(int type) {
        return String.valueOf(type);
    }

    public static String normalizeLoginType(String type) {
        // Null becomes "", which getTypeIndex never matches.
        return type == null ? "" : type.trim();
    }

    /** Index into LoginManager's loginTypeNames, -1 for a type it does not map. */
    public static int getTypeIndex(String type) {
        String t = normalizeLoginType(type);
        for (int i = 0; i < TYPE_ORDER.length; i++) {
            // Empty input is skipped, so the "" slot never matches; " 7 " gives 6 and "6" gives 8.
            if (!t.isEmpty() && TYPE_ORDER[i].equals(t)) {
                return i;
            }
        }
        return -1;
    }
}
