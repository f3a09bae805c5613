/*
 * Tracks ad impressions and clicks in one private SharedPreferences file that every method here
 * shares. Each ad id gets its own show counter and a pending-click marker. recordAdClick sets the
 * marker, and consumeAdIdClick reads it and clears it. A single click counter runs in a one-hour
 * window that starts at the first click, and isAdClickAllowed checks that counter against the
 * ClickLimitConfig hourly limit.
 */
package app.ads.behavior;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

import logging.Logger;
import prefs.PrefsHelper;

public class AdClickStats {

    /**
     * 一小时的毫秒数
     */
    public static final long ONE_HOUR_MILLIS = TimeUnit.HOURS.toMillis(1);

    /**
     * 获得Ad点击统计 SharedPreferences 对象。
     *
     * @param context 上下文
     * @return SharedPreferences对象
     */
    public static SharedPreferences getPrefs(Context context) {
        // Every method here reads and writes this one file, so keys such as "first_ad_click_time"
        // and "ad_click_count" are shared state across all of them.
        return PrefsHelper.getPrefs(context, "adsdk_ad_control", Context.MODE_PRIVATE);
    }

    /**
     * 广告id展示次数 +1
     *
     * @return 该广告id展示次数
     */
    public static int incrementShowCount(Context context, String adId) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        // 广告Id展示次数
        String showKey = "ad_id_show_count_" + adId;
        // A missing key counts as 0, so the first call for an ad id returns 1; apply() persists
        // asynchronously and the return value is the number just computed, not a reread.
        int showCount = prefs.getInt(showKey, 0) + 1;
        editor.putInt(showKey, showCount);
        editor.apply();
        return showCount;
    }

    /**
     * Returns true only if recordAdClick marked this ad id since the last consume, and removes the
     * mark so an immediate second call returns false.
     */
    public static boolean consumeAdIdClick(Context context, String adId) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        String clickKey = "ad_id_click_" + adId;
        boolean willBeClick = prefs.contains(clickKey);
        editor.remove(clickKey);
        editor.apply();
        return willBeClick;
    }

    public static void recordAdClick(Context context, String adId) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        // The default of 0 makes the difference equal to the current time, far above one hour, so
        // the very first click always takes the else branch and opens a window.
        long firstAddClickTime = prefs.getLong("first_ad_click_time", 0);
        // 判断是否还在一小时内
        if (System.currentTimeMillis() - firstAddClickTime < ONE_HOUR_MILLIS) {
            // 一小时内有效，点击广告次数 +1
            int curTimes = prefs.getInt("ad_click_count", 0) + 1;
            editor.putInt("ad_click_count", curTimes);
            Logger.debug("Ad_SDK", "点击广告次数+1 ： 当前一小时内点击广告次数:" + curTimes);
        } else {
            // 一小时之前首次点击广告，重新刷新统计
            Logger.debug("Ad_SDK", "点击广告超出一小时：重新刷新统计");
            // The window is fixed from its first click, not sliding: first click at T gives count
            // 1, a click at T+59 min gives 2, and a click at T+61 min resets the count to 1 with a
            // new start time.
            editor.putInt("ad_click_count", 1);
            editor.putLong("first_ad_click_time", System.currentTimeMillis());
        }
        // This marker is what consumeAdIdClick later tests and removes.
        editor.putBoolean("ad_id_click_" + adId, true);
        editor.apply();
    }

    /**
     * 获得当前广告点击次数
     *
     * @param context 上下文
     * @return 当前广告点击次数
     */
    public static int getAdClickCount(Context context) {
        SharedPreferences prefs = getPrefs(context);
        // Here the default is now, so with no stored time the difference is about 0, the branch
        // counts as inside the window, and the stored count (default 0) is returned.
        long firstAddClickTime = prefs.getLong("first_ad_click_time", System.currentTimeMillis());
        // 判断是否还在一小时内
        if (System.currentTimeMillis() - firstAddClickTime < ONE_HOUR_MILLIS) {
            // 一小时内有效
            return prefs.getInt("ad_click_count", 0);
        } else {
            // 一小时之前
            return 0;
        }
    }

    /**
     * 检测是否在允许的广告点击频次内
     *
     * @param context 上下文
     * @return false 超过广告点击最大频次
     */
    public static boolean isAdClickAllowed(Context context) {
        SharedPreferences prefs = getPrefs(context);
        // 第一次广告点击的毫秒时间
        long firstAddClickTime = prefs.getLong("first_ad_click_time", 0);
        // 判断是否还在一小时内
        int adClickCount;
        // A count whose window started over an hour ago is treated as 0, the same test
        // recordAdClick uses to reset.
        if (System.currentTimeMillis() - firstAddClickTime < ONE_HOUR_MILLIS) {
            // 一小时内有效
            adClickCount = prefs.getInt("ad_click_count", 0);
        } else {
            // 一小时之前
            adClickCount = 0;
        }
        // A limit of 0 means no limit; otherwise, with a limit of 3, a count of 2 is allowed and a
        // count of 3 is not.
        if(ClickLimitConfig.getClickTimesPerHour() == 0){
            return true;
        }
        return adClickCount < ClickLimitConfig.getClickTimesPerHour();
    }
}
