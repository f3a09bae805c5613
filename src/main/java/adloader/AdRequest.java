/*
 * Immutable value objects a caller builds and passes to AdLoader.load. The outer request names the
 * app, the position and the count, and its nested LoadParams carries the Android context, the slot
 * settings and the event listener.
 */
package adloader;

import android.content.Context;

import adsdk.AdEventDispatcher;
import adsupport.AdConfig;

/**
 * One request to a network loader: where it runs, which position of which app it asks for and
 * how many ads.
 */
public class AdRequest {

    /** The context, the slot settings and the listener for the network's show/click/close. */
    public static class LoadParams {
        public final Context context;
        public final AdConfig adConfig;
        public final AdEventDispatcher.AdListener adListener;

        public LoadParams(Context context, AdConfig adConfig, AdEventDispatcher.AdListener adListener) {
            this.context = context;
            this.adConfig = adConfig;
            this.adListener = adListener;
        }
    }

    /**
     * All fields are set once in the constructor and have no setters.
     */
    private final LoadParams loadParams;
    private final String appId;
    private final String posId;
    /**
     * The number of ads the loader is asked for; it is passed through unchecked.
     */
    private final int adCount;

    public AdRequest(LoadParams loadParams, String appId, String posId, int adCount) {
        this.loadParams = loadParams;
        this.appId = appId;
        this.posId = posId;
        this.adCount = adCount;
    }

    public LoadParams getLoadParams() {
        return loadParams;
    }

    public String getAppId() {
        return appId;
    }

    public String getPosId() {
        return posId;
    }

    public int getAdCount() {
        return adCount;
    }
}
