/* Stand-in for the in-house ad SDK's entry, which is not in the project: it keeps the SDK's
 * parameters for the network loaders, starts the SDK's own click-limit, key-behaviour and UROI
 * pieces, hands them each shown, clicked and rewarded ad, and logs the ad reports that the SDK
 * would upload. */
package adsdk;

import android.content.Context;
import android.util.Log;

import com.cs.bd.ad.http.bean.BaseModuleDataItemBean;
import com.cs.bd.ad.params.AdParams;
import com.cs.bd.ad.params.ClientParams;

import app.ads.behavior.AdClickStats;
import app.ads.behavior.ClickLimitConfig;
import app.ads.behavior.KeyBehaviorConfig;
import app.ads.behavior.KeyBehaviorManager;
import app.media.MediaSource;
import com.cs.bd.ad.manager.adcontrol.KeyBehaviorType;
import uroi.UroiManager;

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
                               String versionCode, ClientParams clientParams) {
        context = appContext.getApplicationContext();
        AdEventDispatcher.getInstance().setAdParams(new AdParams(productId, goId, gaId, versionCode, clientParams));
        ClickLimitConfig.register(context);
        KeyBehaviorConfig.init(context);
        UroiManager.getInstance(context).init();
    }

    public static Context getContext() {
        return context;
    }

    public static void reportAdShown(Context context, BaseModuleDataItemBean module, Object ad, String tab) {
        report("show", module, ad);
        trigger(context, KeyBehaviorType.AdShow, module);
    }

    public static void reportAdClicked(Context context, BaseModuleDataItemBean module, Object ad, String tab) {
        report("click", module, ad);
        AdClickStats.recordAdClick(context, module.getFbIds().get(0));
        trigger(context, KeyBehaviorType.AdClick, module);
    }

    public static void reportAdReward(Context context, BaseModuleDataItemBean module, Object ad, String tab) {
        report("reward", module, ad);
        trigger(context, KeyBehaviorType.AdRewardFinish, module);
    }

    /** The ad's SDK type is not known for the app's slots, and its ecpm comes from the UROI data. */
    private static void trigger(Context context, KeyBehaviorType type, BaseModuleDataItemBean module) {
        KeyBehaviorManager.getInstance(context.getApplicationContext()).trigger(type, null,
                String.valueOf(module.getVirtualModuleId()), module.getFbIds().get(0), 0);
    }

    private static void report(String action, BaseModuleDataItemBean module, Object ad) {
        if (logEnabled) {
            Log.d(TAG, action + " module=" + module.getVirtualModuleId() + " source=" + module.getAdvDataSource()
                    + " media=" + mediaSource + " ad=" + ad);
        }
    }
}
