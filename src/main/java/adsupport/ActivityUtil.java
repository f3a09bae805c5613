/*
 * Helpers that walk a context's wrapper chain to the Activity behind it.
 */
package adsupport;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Finds the Activity behind a context, for networks that need one.
 */
public final class ActivityUtil {
    private ActivityUtil() {
    }

    public static Activity getActivity(Context context) {
        Context current = context;
        // Activity is itself a ContextWrapper, so it is checked inside the loop. The walk ends at
        // the first base that is not a wrapper: an Application context ends at its base and gives
        // null, and a null context gives null at once.
        while (current instanceof ContextWrapper) {
            if (current instanceof Activity) {
                return (Activity) current;
            }
            current = ((ContextWrapper) current).getBaseContext();
        }
        return null;
    }

    /** The Activity when there is one, else the context itself. */
    public static Context resolveContext(Context context) {
        Activity activity = getActivity(context);
        return activity != null ? activity : context;
    }
}
