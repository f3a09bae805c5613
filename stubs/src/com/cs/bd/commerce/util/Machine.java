// Stand-in for the commerce utility library (not served): the platform-level flag and the network
// check its callers read.
package com.cs.bd.commerce.util;

import android.content.Context;
import android.os.Build;

public class Machine {
    public static final boolean IS_KITKAT_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

    /** Whether a network is connected now. */
    public static boolean isNetworkOK(Context context) {
        return NetUtil.a(context);
    }
}
