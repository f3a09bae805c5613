/*
 * Keeps a single cached UroiResponse with eCPM data and refreshes it about every eight hours. init
 * registers a network callback, loads the cached response text from DataCache and either fetches
 * now or schedules an alarm. Each fetch writes the raw text and fetch time back to DataCache. The
 * fetch time drives the next delay, and failures fall back to limited immediate retries or an
 * eight-hour alarm. The requesting flag keeps a second fetch from starting while one is in flight.
 */
package uroi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.cs.bd.commerce.util.Machine;

import common.Alarm;
import logging.Logger;

import manager.DataCache;

import statistics.AdStatistics;

import util.AlarmScheduler;

/**
 * URoi管理类
 *
 */
public class UroiManager {

    /**
     * The singleton holds whatever context was passed on the very first getInstance call. Later
     * calls ignore their argument.
     */
    @SuppressLint("StaticFieldLeak")
    public static volatile UroiManager inst;


    public boolean initialized = false;
    public UroiResponse data;
    public boolean requesting = false;
    public final Context context;
    public ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Counts the immediate retries still allowed after a failure. It is reset to 2 whenever an
     * alarm is scheduled.
     */
    public int retryCount = 2;
    public final RetryListener retryListener;


    /**
     * Double-checked locking on the volatile field builds the instance only once, even with
     * concurrent first calls.
     */
    public static UroiManager getInstance(Context context) {
        if (inst == null) {
            synchronized (UroiManager.class) {
                if (inst == null) {
                    inst = new UroiManager(context);
                }
            }
        }
        return inst;
    }

    @Deprecated
    public void reset() {

    }

    @Nullable
    public UroiResponse getData() {
        return data;
    }

    public UroiManager(Context context) {
        this.context = context;
        // Any network becoming available recomputes the alarm from the last fetch time.
        // Registration happens in init, so the callback only fires after init has run.
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                scheduleNextRequest();
            }
        };

        retryListener = new RetryListener();
    }

    /**
     * For example, a cached response fetched 3 hours ago is used straight away and the next fetch
     * is scheduled in 5 hours. At 8 hours or more it fetches at once. Missing or unparsable cached
     * text also leads to an immediate fetch.
     */
    public void init() {
        if (initialized) return;
        initialized = true;

        Logger.info("Ad_SDK_URoiStatistics", "URoi 开始初始化");

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), networkCallback);
        String assetData = DataCache.getInstance(context).getData();
        UroiResponse assetDataObject;
        if (!TextUtils.isEmpty(assetData)) {
            assetDataObject = new UroiResponse();
            if (assetDataObject.parseResponse(assetData)) {
                this.data = assetDataObject;
                if (System.currentTimeMillis() - DataCache.getInstance(context).getLastTime() >= 8 * 60 * 60 * 1000) {
                    requestData();
                } else {
                    scheduleNextRequest();
                }

                return;
            }
        }
        requestData();
    }

    public void scheduleNextRequest() {
        final long DELAY_TIME = 8 * 60 * 60 * 1000;
        long delayTime;
        // The delay is eight hours minus the time since the last stored fetch. If that time is
        // more than eight hours, the delay is negative.
        delayTime = DELAY_TIME - (System.currentTimeMillis() - DataCache.getInstance(context).getLastTime());
        scheduleRequest(delayTime);
    }


    /**
     * Cancelling alarm 4 before scheduling it keeps only one pending refresh, however many times
     * this runs.
     */
    private void scheduleRequest(final long delayTime) {
        retryCount = 2;
        Logger.info("Ad_SDK_URoiStatistics", "设置延迟请求，延时分钟 = " + delayTime / 1000 / 60);

        AlarmScheduler.getInstance(context).cancel(4);
        AlarmScheduler.getInstance(context).schedule(4, delayTime, true, retryListener);
    }

    public class RetryListener implements Alarm.OnAlarmListener {

        @Override
        public void onAlarm(int alarmId) {
            UroiManager.this.requestData();
        }
    }

    /**
     * The flag is cleared in both callbacks. If neither is ever called, for example after a URL
     * error, no later fetch can start.
     */
    private void requestData() {
        if (requesting) return;
        requesting = true;

        Logger.info("Ad_SDK_URoiStatistics", "uroi 发起请求");

        UroiHttpRequest uroiHttpRequest = new UroiHttpRequest();
        uroiHttpRequest.request(context, new UroiHttpRequest.UroiCallback() {
            @Override
            public void onSuccess(UroiResponse response, String responseText) {
                //绘点上传
                AdStatistics.upload(context, "", "cpm_request", 1, "", "", "", "", "1", "");

                //缓存URoi接口返回的原始数据及请求时间
                DataCache.getInstance(context).setData(responseText);
                DataCache.getInstance(context).setLastTime(System.currentTimeMillis());

                UroiManager.this.data = response;
                scheduleNextRequest();

                requesting = false;
            }

            @Override
            public void onFailure(int reason) {
                // The flag is cleared before any retry, so the recursive requestData call passes
                // the guard.
                requesting = false;

                //绘点上传
                AdStatistics.upload(context, "", "cpm_request", 1, "", "", "", "", "2", "");

                // A retry happens only with a working network and a reason other than 2001.
                // Starting from 2, that allows at most two immediate retries, then an alarm
                // 28800000 ms (8 hours) away.
                if (Machine.isNetworkOK(context) && reason != 2001) {
					if (retryCount > 0) {
						retryCount--;
						UroiManager.this.requestData();
					} else {
                        scheduleRequest(28800000L);
					}
				} else {
                    scheduleRequest(28800000L);
				}
			}
		});
	}
}
