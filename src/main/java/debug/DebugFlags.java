/*
 * One global switch, off unless code sets testMode to true.
 */
package debug;

/**
 * Switches of the ad SDK's test mode: key-behaviour retention hours count as minutes.
 */
public class DebugFlags {
    public static boolean testMode = false;
}
