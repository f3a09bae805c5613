// Stand-in for the commerce utility library (not served): the platform-level flag its callers read.
package com.cs.bd.commerce.util;

import android.os.Build;

public class Machine {
    public static final boolean IS_KITKAT_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
}
