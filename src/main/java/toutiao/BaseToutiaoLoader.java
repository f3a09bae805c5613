/*
 * Shared load path for the TT ad SDK loaders. load first makes sure the SDK is initialized, then
 * builds an AdSlot.Builder from defaults or from the caller's AdConfig slot, sets the position id
 * as the code id, and passes it to the subclass's startLoad. Init state lives in static fields
 * shared by all subclasses and guarded by initLock: initialized means no further attempt is made,
 * and initializing means an attempt is in progress. initTtAd runs the SDK init only on the main
 * thread. A background caller posts the init there and waits on initLock until the posted task
 * sets initialized and calls notifyAll.
 */
package toutiao;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import com.cs.bd.ad.params.AdParams;

import adloader.AdLoadCallback;
import adloader.AdLoader;
import adloader.AdRequest;
import adsdk.AdEventDispatcher;
import adsupport.AdConfig;
import screen.ScreenUtil;
import logging.Logger;

public abstract class BaseToutiaoLoader implements AdLoader {
    public static boolean initialized;
    public static boolean initializing;
    public static final Object initLock = new Object();


    @Override
    public final void load(final AdRequest request, final AdLoadCallback callback) {
        Logger.debug("ttad", "com.cs.bd.ad.sdk.adsrc.toutiao.TTLoader.load");
        initTtAd(request.getLoadParams().context, request.getAppId());
        Logger.debug("ttad", "com.cs.bd.ad.sdk.adsrc.toutiao.TTLoader.load-initEnd");
        TTAdManager adManager = TTAdSdk.getAdManager();
        // Fails with code 21 when the SDK returns no manager; subclasses call getAdManager()
        // without a null check and rely on this early return.
        if (adManager == null) {
            callback.onFail(21, "需要先初始化穿山甲广告sdk");
            return;
        }
        AdConfig adConfig = request.getLoadParams().adConfig;
        AdSlot userAdSlot = null;
        if (adConfig != null) {
            userAdSlot = adConfig.adSlot;
        }
        String adCode = request.getPosId();

        AdSlot.Builder adSlot = new AdSlot.Builder();
        // Without a caller slot, the image size comes from ScreenUtil after initScreen runs on the
        // request context, and the reward and user fields get fixed values; native ad type 1 is
        // set only for ToutiaoNativeLoader.
        if (userAdSlot == null) {
            ScreenUtil.initScreen(request.getLoadParams().context);
            adSlot.setImageAcceptedSize(ScreenUtil.imageWidth, ScreenUtil.imageHeight)
                    .setSupportDeepLink(true)//支持deeplink
                    .setAdCount(request.getAdCount())//返回的广告个数
                    .setRewardName("金币") //奖励的名称
                    .setRewardAmount(1)  //奖励的数量
                    .setUserID("user123")
                    .setMediaExtra("media_extra");
            if (this instanceof ToutiaoNativeLoader) {
                adSlot.setNativeAdType(1);
            }
        } else {
            // A caller slot is copied field by field into a fresh builder; its ad count wins only
            // when positive, so a slot count of 0 falls back to request.getAdCount().
            adSlot.setImageAcceptedSize(userAdSlot.getImgAcceptedWidth(),
                    userAdSlot.getImgAcceptedHeight())
                    .setSupportDeepLink(userAdSlot.isSupportDeepLink())
                    .setAdCount(userAdSlot.getAdCount() > 0 ? userAdSlot.getAdCount() : request.getAdCount()) //返回的广告个数
                    .setRewardName(userAdSlot.getRewardName())
                    .setRewardAmount(userAdSlot.getRewardAmount())
                    .setUserID(userAdSlot.getUserID())
                    .setOrientation(userAdSlot.getOrientation())
                    .setMediaExtra(userAdSlot.getMediaExtra())
                    .setExpressViewAcceptedSize(userAdSlot.getExpressViewAcceptedWidth(),
                            userAdSlot.getExpressViewAcceptedHeight());
            if (this instanceof ToutiaoNativeLoader) {
                adSlot.setNativeAdType(userAdSlot.getNativeAdType());
            }
        }
        // set Codeid
        adSlot.setCodeId(adCode);

        // startLoad receives the builder unbuilt, and each subclass calls build() just before its
        // SDK request.
        startLoad(adSlot, request, callback);
    }

    /**
     * getInitLock, initSdk and setInitialized are the calls the Runnable posted from initTtAd uses
     * to reach the shared static state.
     */
    public static Object getInitLock() {
        return initLock;
    }

    public static void initSdk(Context context, String appId, TTAdConfig.Builder builder) {
        initTtAdSdk(context, appId, builder);
    }

    public static boolean setInitialized(boolean b) {
        initialized = b;
        return initialized;
    }

    public abstract void startLoad(AdSlot.Builder bDiff, AdRequest request,
            AdLoadCallback callback);

    public static void initTtAd(final Context context, final String appId) {
        Logger.debug("ttad", "initTtAd sTtInit = " + initialized);

        // Unlocked fast path; a stale false only leads into the synchronized block, which checks
        // again.
        if (initialized) {
            return;
        }
        AdParams params = AdEventDispatcher.getInstance().getAdParams();
        // With no AdParams, or with no config builder below, the SDK is never initialized but
        // initialized still becomes true, so later loads skip straight to getAdManager in load and
        // fail with code 21 if it returns null.
        if (params == null) {
            initialized = true;
            return;
        }
        final TTAdConfig.Builder ttAdConfigBuilder = params.getTtAdConfigBuilder();

        Logger.debug("ttad", "initTtAd ttAdConfigBuilder = " + ttAdConfigBuilder);

        if (ttAdConfigBuilder == null) {
            initialized = true;
            return;
        }
        synchronized (initLock) {
            if (initialized) {
                return;
            }
            // A background thread that finds an init in progress waits once and returns after any
            // notifyAll without checking initialized again. A main-thread caller never waits here,
            // because blocking the main thread would keep a posted init from running.
            if (initializing && Looper.myLooper() != Looper.getMainLooper()) {
                try {
                    initLock.wait();
                } catch (InterruptedException e) {
                    Logger.error("ttad", e.getMessage());
                }
                return;
            }
            initializing = true;

            // On the main thread the init runs inline; finally sets initialized even when init
            // throws, so a failed init is not retried, and wakes every waiting thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                try {
                    initTtAdSdk(context, appId, ttAdConfigBuilder);
                } catch (Exception e) {
                    Logger.error("ttad", e.getMessage());
                } finally {
                    initialized = true;
                    initLock.notifyAll();
                }
            } else {
                // The SDK is initialized on the main thread; this thread waits until it is done.
                Handler handler = new Handler(Looper.getMainLooper());
                // The posted task checks initialized again under the same lock in case another
                // path finished first. It can take the lock only after this thread's wait below
                // releases it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (getInitLock()) {
                            if (initialized) {
                                return;
                            }
                            try {
                                initSdk(context, appId, ttAdConfigBuilder);
                            } catch (Exception e) {
                                Logger.error("ttad", e.getMessage());
                            } finally {
                                setInitialized(true);
                                getInitLock().notifyAll();
                            }
                        }
                    }
                });
                try {
                    // wait releases initLock so the main-thread task can enter; this thread
                    // resumes after that task's notifyAll.
                    initLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void initTtAdSdk(Context context, String appId, TTAdConfig.Builder builder) {
        TTAdConfig config = builder.appId(appId).build();
        TTAdSdk.init(context, config);
        Logger.debug("ttad", "TTAdSdk.init，AppId = " + appId);
        // initializing is cleared only when TTAdSdk.init returns normally; the callers' finally
        // blocks set initialized either way.
        initializing = false;
    }
}
