/*
 * Holds two fixed integer constants, assigned once in a static initializer.
 */
package resources;

public final class LayoutIds {

    public static final int rowLayoutId;
    public static final int itemLayoutId;

    static {
        rowLayoutId = 2131558599;
        itemLayoutId = 2131558600;
    }
}
