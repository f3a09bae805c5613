/*
 * Passes the context to the commerce library's NetUtil and returns its boolean unchanged.
 */
package utils;

import android.content.Context;

import com.cs.bd.commerce.util.NetUtil;

/**
 * Whether the device has a connected network.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return NetUtil.a(context);
    }
}
