/*
 * Static helpers that turn null into null or a default instead of throwing.
 */
package util;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Null-safe string helpers.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isBlank(String s) {
        // Whitespace-only text counts as blank: "  " is blank, " a " is not.
        return s == null || s.trim().isEmpty();
    }

    public static String toJsonString(Object json) {
        return json == null ? null : json.toString();
    }

    public static int toInt(String s, int defaultValue) {
        try {
            // Trims before parsing, so " 42 " gives 42, while "4.2", "" and the overflowing
            // "9999999999" give the default.
            return s == null ? defaultValue : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static String toUpperCase(String s) {
        // Locale.ROOT keeps case mapping independent of the device locale, so "i" becomes "I" even
        // under a Turkish locale.
        return s == null ? null : s.toUpperCase(Locale.ROOT);
    }

    public static String toLowerCase(String s) {
        return s == null ? null : s.toLowerCase(Locale.ROOT);
    }

    /** Text of a body given as bytes or as text. */
    public static String fromBytes(Object body) {
        if (body instanceof byte[]) {
            return new String((byte[]) body, StandardCharsets.UTF_8);
        }
        return body == null ? null : body.toString();
    }
}
