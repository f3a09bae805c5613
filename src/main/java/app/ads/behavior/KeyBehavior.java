/*
 * Holds one configured key-behavior rule: its event type, behavior type, advertiser id, target
 * count, optional ad-id list URL, base ecpm and reporting period. Three filter sets decide which
 * ads the rule applies to, and an empty module or type set matches everything. Four preference key
 * names are derived once from keyBehaviorType and advId. Equality and hashing use only those two
 * fields, so collections treat rules with the same pair as duplicates.
 */
package app.ads.behavior;

import android.text.TextUtils;

import com.cs.bd.ad.manager.adcontrol.KeyBehaviorType;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;

/**
 * 上报的对象
 */
public class KeyBehavior {

    /**
     * Changed only through setParseSuccess; within this class it is only read by toString.
     */
    public boolean parseSuccess = false; // 是否已解析xls
    /**
     * The three set references are final, but the setters clear and refill their contents.
     */
    public final HashSet<String> adIdsSet = new HashSet<>(); // xls 广告id
    public final HashSet<String> adTypeSet = new HashSet<>(); // 广告类型
    public final HashSet<String> adModuleSet = new HashSet<>(); // 广告模块IDs

    public final String eventType;
    public final String keyBehaviorType;
    public final String advId;
    public final int count; // 事件触发次数
    public final String adIdListUrl;
    /**
     * baseEcpm and statisticDuration stay mutable, unlike the identifying fields.
     */
    public int baseEcpm; // base ecpm
    public long statisticDuration; // 事件上报周期

    public final String countKey;
    public final String adsKey;
    public final String uploadedKey;
    public final String staticKey;

    public KeyBehavior(String eventType, String keyBehaviorType, int eventCount, String advId, String adIdListUrl, int baseEcpm, long statisticDuration) {
        this.eventType = eventType;
        this.keyBehaviorType = keyBehaviorType;
        this.count = eventCount;
        this.advId = advId;
        this.adIdListUrl = adIdListUrl;
        this.statisticDuration = statisticDuration;
        this.baseEcpm = baseEcpm;
        // For keyBehaviorType "1" and advId "A" the keys are "1_A_count", "1_A_ads",
        // "1_A_uploaded" and "1_A_static", all sharing the prefix getKey returns.
        String key = keyBehaviorType + "_" + advId;
        countKey = key + "_count";
        adsKey = key + "_ads";
        uploadedKey = key + "_uploaded";
        staticKey = key + "_static";
    }

    /**
     * 是否保含该广告模块
     *
     * @param adModuleId 广告模块id
     * @return true：在任意广告模块中
     */
    public boolean isAdModuleAllowed(String adModuleId) {
        // With no modules configured every id passes, null included.
        if (adModuleSet.isEmpty()) {
            return true;
        }
        return adModuleSet.contains(adModuleId);
    }

    /**
     * 是否保含该广告类型
     *
     * @param adType 广告类型
     * @return true：在任意广告类型中
     */
    public boolean isAdTypeAllowed(String adType) {
        if (adTypeSet.isEmpty()) {
            return true;
        }
        return adTypeSet.contains(adType);
    }

    /**
     * 是否保含该 广告id
     *
     * @param adId 广告id
     * @return true：在广告id集合中
     */
    public boolean isAdIdAllowed(String adId) {
        // The test is on the URL, not on the set: with no URL every id passes, but with a URL set
        // and adIdsSet still empty, no id passes.
        if (TextUtils.isEmpty(adIdListUrl)) {
            return true;
        }
        return adIdsSet.contains(adId);
    }

    public String getKey() {
        return keyBehaviorType + "_" + advId;
    }

    /**
     * 获得该事件上报周期
     */
    public long getStatisticDuration() {
        // The period applies only when eventType is "0"; any other event type gets 0 whatever
        // statisticDuration holds.
        if ("0".equals(eventType)) {
            // 展示
            return statisticDuration;
        }
        // 非展示事件周期为0
        return 0;
    }

    /**
     * 是否为 展示事件，false：非展示
     */
    public boolean isShowEvent() {
        return "0".equals(eventType);
    }

    /**
     * 获得 KeyBehaviorType
     *
     * @return KeyBehaviorType
     */
    public KeyBehaviorType getBehaviorType() {
        // "0" maps to AdShow and "1" to AdClick; any other value falls to AdRewardFinish, and a
        // null keyBehaviorType throws.
        if (keyBehaviorType.equals("0")) {
            return KeyBehaviorType.AdShow;
        } else if (keyBehaviorType.equals("1")) {
            return KeyBehaviorType.AdClick;
        } else {
            //备注：0 广告展示  1 广告点击, 2 广告奖励播放完成
            return KeyBehaviorType.AdRewardFinish;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj != null && KeyBehavior.class == obj.getClass()) {
            KeyBehavior keyBehavior = (KeyBehavior) obj;
            return this.keyBehaviorType.equals(keyBehavior.keyBehaviorType) && this.advId.equals(keyBehavior.advId);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.keyBehaviorType, this.advId);
    }

    public void setAdModules(String... adModuleIds) {
        // Each call replaces the set; empty or null ids are skipped, and a null array leaves the
        // set empty, which allows every module.
        adModuleSet.clear();
        if (adModuleIds != null) {
            for (String moduleId : adModuleIds) {
                if (!TextUtils.isEmpty(moduleId)) {
                    adModuleSet.add(moduleId);
                }
            }
        }
    }

    /**
     * 设置广告类型
     */
    public void setAdTypes(String... adTypes) {
        adTypeSet.clear();
        if (adTypes != null) {
            for (String type : adTypes) {
                if (!TextUtils.isEmpty(type)) {
                    String adType = "";
                    // Codes "0" to "7" become "1" to "8" and codes "8" to "10" become "10" to
                    // "12", so "9" is never produced; setAdTypes("0", "8", "x") yields {"1",
                    // "10"}, and unknown codes stay "" and are dropped.
                    switch (type) {
                        case "0":
                            adType = "1";
                            break;
                        case "1":
                            adType = "2";
                            break;
                        case "2":
                            adType = "3";
                            break;
                        case "3":
                            adType = "4";
                            break;
                        case "4":
                            adType = "5";
                            break;
                        case "5":
                            adType = "6";
                            break;
                        case "6":
                            adType = "7";
                            break;
                        case "7":
                            adType = "8";
                            break;
                        case "8":
                            adType = "10";
                            break;
                        case "9":
                            adType = "11";
                            break;
                        case "10":
                            adType = "12";
                            break;
                    }
                    if(!TextUtils.isEmpty(adType)){
                        adTypeSet.add(adType);
                    }
                }
            }
        }
    }

    public void setAdIds(List<String> adIds) {
        // A null list leaves the set empty, which blocks every id whenever adIdListUrl is set.
        adIdsSet.clear();
        if (adIds != null) {
            adIdsSet.addAll(adIds);
        }
    }

    public void setParseSuccess(boolean parseSuccess) {
        this.parseSuccess = parseSuccess;
    }

    @Override
    public String toString() {
        return "KeyBehaviorBean{" +
                ", eventType=" + eventType +
                "  keyBehaviorType='" + keyBehaviorType + '\'' +
                ", advId='" + advId + '\'' +
                ", count=" + count +
                ", adIdListUrl='" + adIdListUrl + '\'' +
                ", parseXlsSuccess=" + parseSuccess +
                ", baseEcpm=" + baseEcpm +
                ", statisticDuration=" + statisticDuration +
                ", adIdsSet=" + adIdsSet +
                ", adTypeSet=" + adTypeSet.toString() +
                ", adModuleSet=" + adModuleSet.toString() +
                '}';
    }

}
