/*
 * Base class for the mediation loaders. load first makes sure TTMediationAdSdk is initialized once
 * per process, then builds an AdSlot.Builder from the request and the screen size. It calls the
 * subclass's loadWithSlot at once, or, if the config has not loaded yet, from an
 * MsdkConfigCallback registered with the SDK. Initialization state lives in the static initLock,
 * initInProgress and initDone, which every subclass shares. Initialization always runs on the main
 * thread; a background caller posts it there and blocks on initLock until notified.
 */
package com.cs.bd.ad.sdk.adsrc.msdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTAdConfig;
import com.bytedance.msdk.api.TTMediationAdSdk;
import com.bytedance.msdk.api.TTSettingConfigCallback;

import adsupport.AdConfig;
import adloader.AdLoadCallback;
import adloader.AdLoader;
import adloader.AdRequest;
import com.cs.bd.ad.params.AdParams;
import screen.ScreenUtil;
import logging.Logger;
import adsdk.AdEventDispatcher;

/**
 * <br>描述: 该类似穿山甲SDK的管理类，用来初始化SDK
 * 使用场景：作为父类供穿山甲SDK下的各个广告类型的Loader继承，把初始化统一管理；</p>
 */
public abstract class MsdkLoader implements AdLoader {

    /**
     * Monitor that guards the two flags. Threads waiting for initialization wait on it, and
     * finishing initialization calls notifyAll on it.
     */
    public static final Object initLock = new Object();
    /**
     * Set when a thread claims initialization and cleared by initSdk once initialize returns.
     * While it is set, other background callers wait instead of starting a second initialization.
     */
    public static boolean initInProgress;
    /**
     * Once true, ensureSdkInitialized returns immediately. It is also set when there are no
     * AdParams or no config builder, so initialization is never attempted after that.
     */
    public static boolean initDone;

    /**
     * Holds the arguments of one deferred load, so configLoad can replay loadWithSlot for exactly
     * that request once the config arrives.
     */
    public static class MsdkConfigCallback implements TTSettingConfigCallback {

        MsdkLoader msdkLoader;
        AdSlot.Builder builder;
        AdRequest request;
        AdLoadCallback callback;

        public MsdkConfigCallback(MsdkLoader msdkLoader, AdSlot.Builder createAdSlot, AdRequest request, AdLoadCallback callback) {
            this.msdkLoader = msdkLoader;
            this.builder = createAdSlot;
            this.request = request;
            this.callback = callback;
        }

        @Override
        public void configLoad() {
            //广告配置拉取完成的时机，才可以加载广告
            msdkLoader.loadWithSlot(builder, request, callback);
        }
    }

    @Override
    public void load(AdRequest request, AdLoadCallback callback) {
        Logger.debug("MSDKInit","com.cs.bd.ad.sdk.adsrc.msdk.MSDKLoader.load");

        // On a background thread this can block until the main thread has finished initialization.
        ensureSdkInitialized(request.getLoadParams().context,request.getAppId());
        Logger.debug("MSDKInit","com.cs.bd.ad.sdk.adsrc.msdk.MSDKLoader.load-initEnd");
        AdConfig adInfo = request.getLoadParams().adConfig;
        String posId = request.getPosId();
        // Must run before imageWidth and imageHeight are read in the slot builder below.
        ScreenUtil.initScreen(request.getLoadParams().context);
        // Left unbuilt so subclasses can add settings such as the ad style type. The reward name,
        // reward amount, user id and media extra are fixed values, not taken from the request.
        AdSlot.Builder createAdSlot = new AdSlot.Builder()
                .setImageAdSize(ScreenUtil.imageWidth,ScreenUtil.imageHeight)
                .setSupportDeepLink(true)
                .setAdCount(request.getAdCount())
                .setRewardName("金币")
                .setRewardAmount(1)
                .setUserID("user123")
                .setMediaExtra("media_extra")
                ;

        if(TTMediationAdSdk.configLoadSuccess()) {
            loadWithSlot(createAdSlot, request, callback);
        } else {
            Logger.warn("Ad_SDK","聚合sdk还没配置完成，等待回调");
            // Each waiting load registers its own callback object, so several pending requests
            // each replay separately.
            TTMediationAdSdk.registerConfigCallback(new MsdkConfigCallback(this, createAdSlot, request, callback));
        }

    }

    /**
     * Initializes the mediation SDK at most once, on the main thread, and makes background callers
     * wait for it to finish.
     */
    public static void ensureSdkInitialized(Context context, String appId) {
        // 快速路径：已初始化完成
        if (initDone) {
            return;
        }

        // 拿到初始化配置
        AdParams adParams = AdEventDispatcher.getInstance().getAdParams();
        // A missing AdParams or config builder sets initDone permanently, so later calls skip
        // initialization even if parameters become available.
        if(adParams == null) {
            // 没配置就然并卵
            initDone = true;
            return;
        }
        TTAdConfig.Builder builder = adParams.getConfigBuilder();
        if (builder == null) {
            initDone = true;
            return;
        }

        synchronized (getInitLock()) {
            // Checked again under the lock, because another thread may have finished
            // initialization since the unlocked check above.
            if (initDone) {
                return;
            }
            // On the main thread the init posted by another thread cannot run while this waits,
            // so the main thread runs init inline below instead.
            if (initInProgress && Looper.myLooper() != Looper.getMainLooper()) {
                // 另一个线程正在初始化，等待其完成
                try {
                    // wait releases the lock so the posted main-thread task can enter its
                    // synchronized block. After waking, the method returns without checking
                    // initDone again.
                    getInitLock().wait();
                } catch (InterruptedException e) {
                    Logger.error("MSDKInit", e.getMessage());
                }
                return;
            }
            // Claims initialization before either branch, so background threads arriving later
            // take the wait path above.
            initInProgress = true;
            if (Looper.myLooper() == Looper.getMainLooper()) {
                try {
                    initSdk(context, appId, builder);
                } catch (Exception e) {
                    Logger.error("MSDKInit", e.getMessage());
                } finally {
                    // The finally block marks initialization done even if initSdk threw, so a
                    // failed initialization is not retried.
                    setInitDone(true);
                    getInitLock().notifyAll();
                }
            } else {
                // SDK需要在主线程初始化，当前线程等待主线程完成
                Handler mainThreadHandler = new Handler(Looper.getMainLooper());
                // The posted task can only get the lock once this thread releases it by calling
                // wait below.
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (getInitLock()) {
                            // Skips the work if another path finished initialization before this
                            // task ran.
                            if (initDone) {
                                return;
                            }
                            try {
                                initSdkOnMainThread(context, appId, builder);
                            } catch (Exception e) {
                                Logger.error("MSDKInit", e.getMessage());
                            } finally {
                                setInitDone(true);
                                getInitLock().notifyAll();
                            }
                        }
                    }
                });
                try {
                    // Returns after the posted task calls notifyAll. If the thread is interrupted,
                    // the stack trace is printed and the method returns, possibly before
                    // initialization has run.
                    getInitLock().wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    public static void initSdkOnMainThread(Context context, String str, TTAdConfig.Builder configBuilder) {
        initSdk(context, str, configBuilder);
    }

    // 就是初始化sdk了
    public static void initSdk(Context context, String str, TTAdConfig.Builder configBuilder) {
        // The appId is written into the shared config builder before it is built.
        TTMediationAdSdk.initialize(context, configBuilder.appId(str).build());
        Logger.debug("MSDKInit","TTAdsSdk.initialize，AppId = " + str);
        // Reached only when initialize returns normally; if initialize throws, this flag is not
        // cleared here.
        initInProgress = false;
    }

    public static Object getInitLock() {
        return initLock;
    }

    /**
     * Returns the value it stores.
     */
    public static boolean setInitDone(boolean z) {
        initDone = z;
        return z;
    }


    /**
     * Subclass hook that receives the unbuilt slot builder. When reached from load or
     * MsdkConfigCallback, the mediation config has already loaded.
     */
    public abstract void loadWithSlot(AdSlot.Builder adSlotBuilder, AdRequest request, AdLoadCallback callback);
}
