/*
 * Compares the stored environment with "dev"; a null or any other value means no test environment.
 * The context is unused.
 */
package env;

import android.content.Context;

import app.filter.type.AppPrefs;

/**
 * Whether the ad SDK talks to its test servers: the environment the debug screen sets ("dev").
 */
public class EnvHelper {

    public static boolean isTestEnv(Context context) {
        return "dev".equals(AppPrefs.INSTANCE.getEnvironment());
    }
}
