/*
 * Holds one fixed integer constant, assigned in a static initializer.
 */
package json;

public final class DrawableIds {
    public static final int placeholderId;

    static {
        placeholderId = 2131231019;
    }
}
