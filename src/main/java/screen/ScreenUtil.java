/*
 * Caches the screen's size in pixels for ad slot sizes and converts dp to px.
 */
package screen;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size for ad slots: the image size asked of the networks is the screen's size.
 */
public final class ScreenUtil {
    /**
     * Both fields stay 0 until initScreen has run.
     */
    public static int imageWidth;
    public static int imageHeight;

    private ScreenUtil() {
    }

    public static void initScreen(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        imageWidth = metrics.widthPixels;
        imageHeight = metrics.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Uses the system density rather than a context's: with density 2.75, 10 dp gives 27.5, which
     * rounds to 28.
     */
    public static int dp2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
