/*
 * Reads a package's version code from its PackageInfo, fetched with no extra flags.
 */
package util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about installed packages that the ad SDK's requests carry.
 */
public class AppUtils {

    /** The package's version code, 0 when it is not installed. */
    public static int getVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Only NameNotFoundException is caught here; other exceptions reach the caller.
            return 0;
        }
    }
}
