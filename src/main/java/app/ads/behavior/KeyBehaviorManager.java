/*
 * Counts ad events against the KeyBehavior rules and, once a rule's count and retention time are
 * both met, reports it and either uploads an attribution event or calls the client back. trigger
 * filters each event by the rule's type, account, floor price, ad id, ad type and module before
 * reportBehavior counts it; reportAll rechecks every rule without counting. Counts, collected ad
 * ids and done flags live in the "adsdk_ad_key_behavior" preferences, so progress survives
 * restarts. When only time is missing, scheduleCheck sets an alarm that later calls reportAll;
 * setEntries also runs reportAll whenever rules are replaced.
 */
package app.ads.behavior;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cs.bd.ad.manager.adcontrol.KeyBehaviorType;

import com.cs.bd.ad.params.AdParams;

import prefs.PrefsHelper;

import statistics.StatisticsReporter;

import util.AlarmScheduler;
import util.TimeUtils;

import uroi.UroiManager;
import uroi.UroiResponse;

import common.AlarmCallbacks;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * function:关键行为统计触发
 * 根据配置过滤广告行为（账号、底价、广告位、广告类型、模块），
 * 满足次数和留存时间后进行上报或者回调给客户端
 */
public class KeyBehaviorManager {
    /**
     * Double-checked singleton; the context from the first getInstance call is kept for the life
     * of the process.
     */
    @SuppressLint("StaticFieldLeak")
    public static volatile KeyBehaviorManager instance;
    public final Context context;
    public final List<KeyBehavior> entries = new ArrayList<>();
    // 当前计时time stamp
    public long nextCheckTime;
    /**
     * While this is null, non-upload rules are never marked uploaded and notifyActivation does
     * nothing, so they can still fire once it is set.
     */
    public KeyBehaviorListener activationCallback;

    public KeyBehaviorManager(Context context) {
        this.context = context;
    }

    public static KeyBehaviorManager getInstance(Context context) {
        if(instance == null) {
            synchronized (KeyBehaviorManager.class) {
                if(instance == null) {
                    instance = new KeyBehaviorManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Always true, so reportAll never returns early.
     */
    @Deprecated
    public static boolean isEnabled(Context context) {
        //不限制渠道
        return true;
    }

    /**
     * 广告行为触发后调用，依次过滤行为类型、推广账号、底价、广告位、广告类型和模块，
     * 满足条件的行为进行统计
     */
    public void trigger(KeyBehaviorType type, String adType, String moduleId, String adId, int ecpm) {
        Logger.log("Ad_SDK_behavior", "关键行为:" + type.name());
        for (KeyBehavior behavior : entries) {
            //1、判断行为统计
            if (behavior.getBehaviorType() != type) continue;
            //2、判断推广账户权限
            AdParams adParams = AdParams.getInstance(context);
            // Each event is compared against the current AdParams account id, not the one seen
            // when parsing.
            if (!behavior.advId.equals(adParams.getAccountId())) {
                Logger.log("Ad_SDK_behavior", "关键行为:" + behavior.advId + " 账号ID不匹配: 当前账户:" + adParams.getAccountId() + "   " + adId);
                continue;
            }
            Logger.log("Ad_SDK_behavior", "关键行为:  当前配置:" + behavior.toString());
            //3、判断底价
            if(behavior.baseEcpm > 0){
                Logger.log("Ad_SDK_behavior", "关键行为:" + behavior.advId + " 当前聚合底价:" + ecpm);
                int currentEcpm;
                // A passed ecpm of 0 or less is replaced by UroiManager's value for this ad id
                // when data is present; otherwise it stays at or below 0 and fails any positive
                // floor. For example, with floor 50, passed 0 and looked-up 30, the rule is
                // skipped; passed 60 goes through without a lookup.
                if(ecpm <=0){
                    //没有传入底价时查询
                   UroiManager manager = UroiManager.getInstance(context);
                   UroiResponse data = manager.getData();
                   if(data !=null){
                       currentEcpm = (int) data.getEcpm(adId);
                   } else {
                       currentEcpm = ecpm;
                   }
                   Logger.log("Ad_SDK_behavior", "关键行为:" + behavior.advId + " 查询的底价:" + currentEcpm);
                } else {
                    currentEcpm = ecpm;
                }

                if(currentEcpm <behavior.baseEcpm){
                    Logger.log("Ad_SDK_behavior", "关键行为:" + behavior.advId + " 当前聚合ecmp:" + currentEcpm+" 低于ab配置的底价" + adId);
                    continue;
                }
            }
            //4、判断广告位判断
            if (!behavior.isAdIdAllowed(adId)) {
                Logger.log("Ad_SDK_behavior", "关键行为:" + behavior.advId + " 不包括当前广告位" + adId);
                continue;
            }
            // 5、广告类型过滤
            if (!behavior.isAdTypeAllowed(adType)) {
                Logger.log("Ad_SDK_behavior", "关键行为:" + behavior.advId + " 不包括当前广告类型" + adType);
                continue;
            }
            //6、广告模块过滤
            if (!behavior.isAdModuleAllowed(moduleId)) {
                Logger.log("Ad_SDK_behavior", "关键行为:" + behavior.advId + " 不包括当前广告模块" + moduleId);
                continue;
            }
            //7、统计计算
            reportBehavior(behavior, adId);
        }
    }
    //(关键行为触发逻辑)
    public void reportAll() {
        if (!isEnabled(context)) {
            return;
        }
        // adId is null here, so reportBehavior only rechecks thresholds and retry flags and never
        // adds to a count.
        for (KeyBehavior behavior : entries) {
            // 重新检查每个行为的上报状态
            reportBehavior(behavior, null);
        }
    }

    /**
     * Three kinds of preference keys per rule drive this: staticKey marks the rule as counted and
     * reported, uploadedKey marks the upload or client callback as done, and countKey and adsKey
     * hold progress until the rule completes.
     */
    public final void reportBehavior(final KeyBehavior behavior, String adId) {
        SharedPreferences prefs = getPrefs();
        final SharedPreferences.Editor editor = prefs.edit();

        String countKey = behavior.countKey;
        String adsKey = behavior.adsKey;

        int count = prefs.getInt(countKey, 0);
        String ads = prefs.getString(adsKey, "");
        // Once done, the only work left is to retry an upload or client callback that never happened.
        if (prefs.contains(behavior.staticKey)) {
            Logger.log("Ad_SDK_behavior", "已经统计过");
            // isShowEvent picks the path. True means a BehaviorUploader upload that sets
            // uploadedKey only on success, so a failed upload is tried again on the next trigger
            // or reportAll; false means the client callback.
            if (behavior.isShowEvent() && !prefs.contains(behavior.uploadedKey)) {
                // we should upload it again, just in case it had failed last time.
                new BehaviorUploader(behavior.advId).uploadBehavior(context, new BehaviorUploader.UploadCallback() {
                    @Override
                    public void onSuccess() {
                        editor.putBoolean(behavior.uploadedKey, true).apply();
                    }

                    @Override
                    public void onError() {

                    }
                });
            } else if (!behavior.isShowEvent() && !prefs.contains(behavior.uploadedKey) && activationCallback != null) {
                editor.putBoolean(behavior.uploadedKey, true).apply();
                notifyActivation(behavior.getBehaviorType());
            }
            return;
        }
        // An event counts only while below the target and only with a non-empty adId, and ids are
        // joined with commas. For example, with target 3 after ids A and B, event C gives count 3
        // and "A,B,C".
        if (count < behavior.count && !TextUtils.isEmpty(adId)) {
            count++;
            if (TextUtils.isEmpty(ads)) {
                ads = adId;
            } else {
                ads += "," + adId;
            }
            editor.putInt(countKey, count);
            editor.putString(adsKey, ads);
            editor.apply();
        }
        Logger.log("Ad_SDK_behavior", "关键行为:" + behavior.advId + " 当前记录次数：" + count + " 当前记录ids:" + ads);
        // Once count reaches the target it stays there, because the increment above stops at
        // behavior.count.
        if (count < behavior.count) {
            Logger.log("Ad_SDK_behavior", "关键行为:" + behavior.advId + "  次数小于，不上传：");
        } else {
            // try to satisfy the retention requirement
            //判断当前留存时间
            long retentionMillis = TimeUtils.currentTimeMillis() - AdParams.getTimeSince(context, System.currentTimeMillis());
            //还没有到达最终的截止留存时间
            long stepMillis = behavior.getStatisticDuration() - retentionMillis;
            // Retention is now minus the value AdParams.getTimeSince returns, and stepMillis is
            // the wait left. For example, with a 24 h duration and 20 h elapsed, 4 h remain and an
            // alarm is scheduled; at 25 h the wait is negative and the rule is reported.
            if (stepMillis > 0) {
                Logger.log("Ad_SDK", "满足次数，但" + stepMillis / 1000 + "秒后才能触发关键行为统计");
                // need to wait until meet the retention requirement
                scheduleCheck(context, stepMillis);
            } else {
                if (prefs.contains(behavior.staticKey)) {
                    Logger.log("Ad_SDK_behavior", "已经统计过");
                } else {
                    //移除当前持久化的次数和id
                    Logger.log("Ad_SDK_behavior", "关键行为:" + behavior.advId + "  符合上传条件");
                    // Count and ids are removed and staticKey is set before the statistics report,
                    // which still receives the local ads string, so the report goes out once even
                    // if the upload below fails.
                    editor.remove(countKey).remove(adsKey).putBoolean(behavior.staticKey, true).apply();

                    // AdClick and AdShow each have their own report; every other type uses
                    // reportOther.
                    if (behavior.getBehaviorType() == KeyBehaviorType.AdClick) {
                        StatisticsReporter.reportClick(context, behavior.advId, ads, behavior.isShowEvent());
                    } else if (behavior.getBehaviorType() == KeyBehaviorType.AdShow) {
                        StatisticsReporter.reportShow(context, behavior.advId, ads, behavior.isShowEvent());
                    } else {
                        StatisticsReporter.reportOther(context, behavior.advId, ads, behavior.isShowEvent());
                    }
                }
                //归因事件上报标志位
                if (!prefs.contains(behavior.uploadedKey)) {
                    Logger.log("Ad_SDK_behavior", "关键行为归事件上报接（true）还是回调给客户端激活:" + behavior.isShowEvent());
                    // Reached in the same call that completes the rule, so the first upload or
                    // callback attempt follows the report directly.
                    if (behavior.isShowEvent()) {
                        new BehaviorUploader(behavior.advId).uploadBehavior(context, new BehaviorUploader.UploadCallback() {
                            @Override
                            public void onSuccess() {
                                editor.putBoolean(behavior.uploadedKey, true).apply();
                            }

                            @Override
                            public void onError() {

                            }
                        });
                    } else if (activationCallback != null) {
                        // uploadedKey is stored before notifyActivation, so if KEY_SELF_ACTIVATION
                        // was already set by another notification, the client is not called for
                        // this rule and it is not retried.
                        editor.putBoolean(behavior.uploadedKey, true).apply();
                        notifyActivation(behavior.getBehaviorType());
                    }
                }
            }
        }
    }

    /**
     * All counters and flags, plus KEY_SELF_ACTIVATION, share this preferences file.
     */
    public final SharedPreferences getPrefs() {
        return PrefsHelper.getPrefs(context, "adsdk_ad_key_behavior", Context.MODE_PRIVATE);
    }

    public void notifyActivation(KeyBehaviorType type) {
        SharedPreferences prefs = getPrefs();
        Logger.log("Ad_SDK_behavior", "符合自定义激活统计(回调给客户端):" + type + "  是否已回调或者已上报：" + prefs.contains("KEY_SELF_ACTIVATION"));
        // KEY_SELF_ACTIVATION makes the callback one-shot across all types and reasons; it is
        // written only after a callback actually ran.
        if (!prefs.contains("KEY_SELF_ACTIVATION") && activationCallback != null) {
            Logger.log("Ad_SDK_behavior", "自定义激活统计:回调给客户端" + type);
            activationCallback.onKeyBehavior(type);
            prefs.edit().putBoolean("KEY_SELF_ACTIVATION", true).apply();
        }
    }

    /**
     * The incoming rules are added to the manager's own list, then every rule is rechecked at
     * once, so thresholds already met are acted on without waiting for a new event.
     */
    public void setEntries(List<KeyBehavior> keyBehaviors) {
        entries.clear();
        entries.addAll(keyBehaviors);
        reportAll();
    }

    public void scheduleCheck(Context context, long stepMillis) {
        if (stepMillis <= 0) return;
        long nextTime = TimeUtils.currentTimeMillis() + stepMillis;
        // nextCheckTime 0 means no alarm is pending, and a new check replaces the pending one only
        // if it is earlier. For example, with one pending in 3 h, a 1 h request reschedules and a
        // 5 h request is dropped, since the earlier alarm's reportAll schedules again.
        if (nextTime < nextCheckTime || nextCheckTime == 0) {
            this.nextCheckTime = nextTime;
            Logger.log("Ad_SDK", stepMillis / 1000 + "秒后触发闹钟检测关键行为统计");
            // Alarm id 5 is cancelled before scheduling, so only one such alarm exists; the
            // callback clears nextCheckTime before reportAll so that run can schedule again.
            AlarmScheduler.getInstance(context).cancel(5);
            AlarmScheduler.getInstance(context).schedule(5, stepMillis, true, new AlarmCallbacks.Listener() {
                @Override
                public void onAlarm(int what) {
                    if (what == 5) {
                        nextCheckTime = 0;
                        Logger.log("Ad_SDK", "触发检测关键行为统计");
                        reportAll();
                    }
                }
            });
        }
    }
}
