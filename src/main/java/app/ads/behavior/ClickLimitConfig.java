/*
 * Holds an hourly ad click limit read from AB test response "1142". register attaches one
 * AbTestManager listener that reloads the value on every change notification, then loads it once
 * right away; refresh and loadConfig can also be called directly. getClickTimesPerHour returns
 * whatever the last successful parse stored, starting at 0.
 */
package app.ads.behavior;

import android.content.Context;
import android.text.TextUtils;

import app.abtest.AbTestManager;
import app.abtest.AbTestResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告每小时点击次数限制的AB配置
 */
public class ClickLimitConfig {
    public static int clickTimesPerHour;
    public static boolean registered;

    public static void refresh(Context context) {
        loadConfig(context);
    }

    public static int getClickTimesPerHour() {
        return clickTimesPerHour;
    }

    public static void register(final Context context) {
        // The registered flag keeps repeated calls from adding more listeners.
        if (registered) return;
        registered = true;
        AbTestManager manager = AbTestManager.getInstance(context);
        manager.addListener(new AbTestManager.Listener() {
            @Override
            public void onChanged(String s, boolean b) {
                refresh(context);
            }
        });
        loadConfig(context);
    }

    /**
     * 解析点击统计的AB配置，读取每小时点击次数
     */
    public static void loadConfig(Context context) {
        AbTestResponse r = AbTestManager.getInstance(context).getResponse("1142");
        // A missing, empty or unsuccessful response returns without touching clickTimesPerHour, so
        // the previous value stays; a JSONException below does the same.
        if (r == null || TextUtils.isEmpty(r.getJson()) || !r.isSuccess()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(r.getJson());
            int status = json.optInt("status",-1);
            if (status == 200) {
                JSONObject datas = json.optJSONObject("datas");
                JSONObject infos = datas == null ? null : datas.optJSONObject("infos");
                JSONArray cfgs = infos == null ? null : infos.optJSONArray("cfgs");
                // Only the first cfgs entry is read; a non-200 status, a missing path or an empty
                // array sets the limit to 0, and a missing click_times_perhour key also yields 0.
                if (cfgs == null || cfgs.length() == 0|| cfgs.getJSONObject(0) == null) {
                    clickTimesPerHour = 0;
                } else {
                    JSONObject config = cfgs.getJSONObject(0);
                    clickTimesPerHour = config.optInt("click_times_perhour",0);
                }
            } else {
                clickTimesPerHour = 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
