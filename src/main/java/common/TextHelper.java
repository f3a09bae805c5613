/*
 * Null and a zero-length string both count as empty; whitespace does not.
 */
package common;

/**
 * Null-safe text checks of the ad SDK.
 */
public class TextHelper {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
