/*
 * Holds three fixed integer constants, assigned once in a static initializer block.
 */
package resources;

public final class ViewIds {
    public static final int buttonId;
    public static final int labelId;
    public static final int iconId;

    static {
        buttonId = 2131362462;
        labelId = 2131362464;
        iconId = 2131362496;
    }
}
