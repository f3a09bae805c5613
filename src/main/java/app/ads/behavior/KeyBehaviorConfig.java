/*
 * Turns AB test response "1148" into KeyBehavior rules for the current promotion account and hands
 * them to KeyBehaviorManager. init registers one AbTestManager listener and parses once. A later
 * change to key "1148" reparses with the retention reset flag and resets UroiManager, while a null
 * key reparses without the flag. parseConfigs checks the response, the process, the buy type and
 * the account id, and keeps only configs whose adv_id matches the account. It ends by notifying
 * the manager when nothing usable was found or no entry reports.
 */
package app.ads.behavior;

import android.content.Context;
import android.text.TextUtils;

import com.cs.bd.ad.manager.adcontrol.KeyBehaviorType;

import com.cs.bd.ad.params.AdParams;

import process.ProcessUtils;

import app.abtest.AbTestManager;
import app.abtest.AbTestResponse;

import uroi.UroiManager;

import debug.DebugFlags;

import logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关键行为统计的AB配置
 * 配置项：
 * “adv_id” : 推广账号id
 * “event_type” : 事件类型，"1"表示上报
 * “keybehavior_type” : 0=广告展示，1=广告点击，2=其他自定义事件
 * “parameter” : 触发统计的次数
 * “reserve_price” : 底价，>0时生效
 * “retention_hours” : 截止留存时间（h）
 * “adid_list” : 广告位列表
 * “ad_type” : 广告类型，逗号分隔
 * “module_id” : 模块ID，逗号分隔
 */
public class KeyBehaviorConfig {
    /**
     * Static list rebuilt by parseConfigs; KeyBehaviorManager.setEntries copies its contents into
     * the manager's own list.
     */
    public static List<KeyBehavior> configs = new ArrayList<>();
    public static boolean listening = false;

    public static void refresh(Context context, boolean resetAdRetentionTime) {
        parseConfigs(context, resetAdRetentionTime);
    }

    public static void init(final Context context) {
        // listening keeps repeated init calls from stacking several listeners.
        if (listening) return;
        listening = true;
        AbTestManager manager = AbTestManager.getInstance(context);
        manager.addListener(new AbTestManager.Listener() {
            @Override
            public void onChanged(String key, boolean clear) {
                // Any other non-null key is ignored, so changes to unrelated AB keys do not
                // reparse.
                if ("1148".equals(key)) {
                    refresh(context, true);
                    UroiManager.getInstance(context).reset();
                } else if (key == null) {
                    refresh(context, false);
                }
            }
        });

        parseConfigs(context, false);
    }

    public static void parseConfigs(Context context, boolean resetAdRetentionTime) {
        AbTestResponse r = AbTestManager.getInstance(context).getResponse("1148");
        // An invalid response leaves configs and the manager's entries as they were.
        if (r == null || TextUtils.isEmpty(r.getJson()) || !r.isSuccess()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(r.getJson());
            int status = json.optInt("status", -1);
            if (status == 200) {
                JSONObject datas = json.optJSONObject("datas");
                JSONObject infos = datas != null ? datas.optJSONObject("infos") : null;
                JSONArray cfgs = infos != null ? infos.optJSONArray("cfgs") : null;
                // configs is cleared before the early returns below, so any of them leaves it
                // empty; the manager's entries are replaced only by the setEntries call further
                // down.
                configs.clear();
                KeyBehavior behavior = null;
                boolean isConfiged = false;
                boolean isReturnOne = false;
                // Outside the main process nothing further runs, not even the notifications below.
                if (!ProcessUtils.isMainProcess(context)) {
                    Logger.log("Ad_SDK_behavior", "非主进程不走关键行为逻辑");
                    return;
                }
                //关键行为统计的渠道限制
                AdParams adParams = AdParams.getInstance(context);
                int type = -1;
                try {
                    // A non-numeric buy type leaves type at -1 and is treated like a non-buying
                    // user; any parsed value of 0 or more continues.
                    type = Integer.parseInt(adParams.getBuyType());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                //不是买量用户
                if (type < 0) {
                    Logger.log("Ad_SDK", "关键行为统计： 非买量用户不初始化");
                    KeyBehaviorManager.getInstance(context).notifyActivation(KeyBehaviorType.NotTTChannel);
                    return;
                }
                String accountId = adParams.getAccountId();
                Logger.log("Ad_SDK_behavior", "当前推广账号id：" + accountId);
                if (TextUtils.isEmpty(accountId)) {
                    Logger.log("Ad_SDK_behavior", "推广账号id未空，不初始化");
                    KeyBehaviorManager.getInstance(context).notifyActivation(KeyBehaviorType.NoMatchAccountId);
                    return;
                }

                if (cfgs != null && cfgs.length() > 0) {
                    for (int i = 0; i < cfgs.length(); i++) {
                        JSONObject config = cfgs.getJSONObject(i);
                        if (config != null) {
                            String advId = config.optString("adv_id", "");
                            //只处理和推广账号匹配的配置
                            if (!TextUtils.isEmpty(accountId) && !accountId.equals(advId)) {

                                continue;
                            }
                            Logger.log("Ad_SDK_behavior", "advId和推广账号匹配：初始化信息和下载xls ：" + advId);
                            String eventType = config.optString("event_type", "0");
                            String keyBehaviorType = config.optString("keybehavior_type", "");
                            int times = config.optInt("parameter", 0);
                            int ecpm = config.optInt("reserve_price", 0);
                            int timeIntervals = config.optInt("retention_hours", 0);
                            String adids = config.optString("adid_list", "");
                            //广告类型
                            String adType = config.optString("ad_type", "");
                            //广告模块
                            String adModule = config.optString("module_id", "");
                            // retention_hours becomes milliseconds, or is read as minutes in test
                            // mode. For example, 24 gives 86,400,000 ms normally and 1,440,000 ms
                            // in test mode; a missing value gives 0, so there is no waiting.
                            long retentionDuration = TimeUnit.HOURS.toMillis(timeIntervals);
                            if (DebugFlags.testMode) {
                                retentionDuration = TimeUnit.MINUTES.toMillis(timeIntervals);
                            }
                            // Backslashes are stripped from adid_list before it goes into the
                            // rule.
                            adids = adids.replace("\\", "");

                            // Splitting a missing ad_type or module_id yields one empty element,
                            // which KeyBehavior receives as is.
                            String[] adTypes = adType.split(",");
                            String[] adModules = adModule.split(",");
                            // Entries with parameter 0 or below, or without it, are dropped and do
                            // not count as configured.
                            if (times > 0) {
                                //keybehavior_type=0 （广告展示），1 （广告点击），2 （其他自定义事件）
                                isConfiged = true;
                                // isReturnOne records whether any entry with parameter above 0 has
                                // event_type "1". isConfiged is set before keybehavior_type is
                                // checked, so an entry with an unknown type still counts as
                                // configured even though it is not stored.
                                boolean isAbOne = "1".equals(eventType);
                                isReturnOne = isReturnOne || isAbOne;
                                behavior = new KeyBehavior(eventType, keyBehaviorType, times, advId, adids, ecpm, retentionDuration);
                                //可能包含空的信息
                                behavior.setAdTypes(adTypes);
                                behavior.setAdModules(adModules);
                                boolean isCal = false;
                                // Only types "0", "1" and "2" are accepted; any other value nulls
                                // behavior, so it is neither stored nor passed to ensureBehavior.
                                switch (keyBehaviorType) {
                                    case "0":
                                        isCal = true;
                                        break;
                                    case "1":
                                        isCal = true;
                                        break;
                                    case "2":
                                        isCal = true;
                                        break;
                                }

                                if (isCal) {
                                    configs.add(behavior);
                                } else {
                                    behavior = null;
                                }

                                if (behavior != null) {
                                    // Each accepted rule is also passed to the adcontrol package's
                                    // KeyBehaviorManager.ensureBehavior with the caller's reset
                                    // flag.
                                    com.cs.bd.ad.manager.adcontrol.KeyBehaviorManager.ensureBehavior(context, behavior, resetAdRetentionTime);
                                }
                            }
                        }
                    }
                    // setEntries replaces the manager's rules and immediately runs reportAll over
                    // them; this is skipped when cfgs is missing or empty.
                    KeyBehaviorManager.getInstance(context).setEntries(configs);
                }
                // With no entry having parameter above 0 the manager is told NoMatchAccountId;
                // with such entries but none of event_type "1", it is told NoMatchEventType. Only
                // the first notification that finds a callback set reaches the client.
                if (!isConfiged) {
                    KeyBehaviorManager.getInstance(context).notifyActivation(KeyBehaviorType.NoMatchAccountId);
                } else {
                    if (!isReturnOne) {
                        //没有上报类型的配置，回调给客户端
                        KeyBehaviorManager.getInstance(context).notifyActivation(KeyBehaviorType.NoMatchEventType);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
