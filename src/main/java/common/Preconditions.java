/*
 * Each check throws the named unchecked exception with the caller's message when its condition
 * fails, and otherwise does nothing.
 */
package common;

/** Argument and state checks of the tracker's entry points. */
public class Preconditions {

    /**
     * Returns the value unchanged, so a check can sit inside an assignment.
     */
    public static <T> T checkNotNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    public static void checkArgument(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void checkState(boolean expression, String message) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }
}
