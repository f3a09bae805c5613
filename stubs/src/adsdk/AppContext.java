/* Stand-in for the in-house ad SDK's entry, which is not in the project: it keeps the SDK's
 * parameters for the network loaders and logs the ad reports that the SDK would upload. */
package adsdk;

import android.content.Context;
import android.util.Log;

import com.cs.bd.ad.http.bean.BaseModuleDataItemBean;
import com.cs.bd.ad.params.AdParams;
import com.cs.bd.ad.params.a_2;

import app.media.MediaSource;

public final class AppContext {
    private static final String TAG = "AdSdk";
    private static Context context;
    private static MediaSource mediaSource;
    private static boolean logEnabled;

    private AppContext() {
    }

    public static void setMediaSource(MediaSource source) {
        mediaSource = source;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void initSdk(Context appContext, String productId, String goId, String gaId,
                               String versionCode, a_2 clientParams) {
        context = appContext.getApplicationContext();
        AdEventDispatcher.getInstance().setAdParams(new AdParams(productId, goId, gaId, versionCode, clientParams));
    }

    public static Context getContext() {
        return context;
    }

    public static void reportAdShown(Context context, BaseModuleDataItemBean module, Object ad, String tab) {
        report("show", module, ad);
    }

    public static void reportAdClicked(Context context, BaseModuleDataItemBean module, Object ad, String tab) {
        report("click", module, ad);
    }

    public static void reportAdReward(Context context, BaseModuleDataItemBean module, Object ad, String tab) {
        report("reward", module, ad);
    }

    private static void report(String action, BaseModuleDataItemBean module, Object ad) {
        if (logEnabled) {
            Log.d(TAG, action + " module=" + module.getVirtualModuleId() + " source=" + module.getAdvDataSource()
                    + " media=" + mediaSource + " ad=" + ad);
        }
    }
}
