/*
 * Reports ad operations to the UROI stats SDK. init sets up AppLog and the stats SDK once.
 * reportAdEvent then drops events it cannot report, gives each ad bean a request id, and builds a
 * UROIAdEvent. For ad_show it fills in a price taken from the eCPM table that UroiManager holds.
 * The data source of BaseModuleDataItemBean drives both the ADN channel and the source name that
 * is used to look up that price.
 */
package uroi;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.uroi.sdk.stats.UROIStatsSdk;
import com.bytedance.uroi.sdk.stats.sdk.ad.enums.UROIAdEnum;
import com.bytedance.uroi.sdk.stats.sdk.ad.event.UROIAdEvent;
import com.cs.bd.ad.http.bean.BaseModuleDataItemBean;
import com.cs.bd.commerce.util.Machine;

import logging.Logger;

import security.SignUtils;

import util.AppUtils;

/**
 * 广告统计工具类
 *
 */
public class AdStatsReporter {
    /**
     * A null result makes reportAdEvent skip the event. That happens for a null bean and for data
     * sources 64 and 70. Source 62 maps to gdt and 63 to baidu; every other source maps to other.
     */
    public static UROIAdEnum.ADN getAdnType(BaseModuleDataItemBean bean) {
        if (bean == null) return null;
        if (bean.getAdvDataSource() == 64
                || bean.getAdvDataSource() == 70) {
            Logger.info("Ad_SDK_URoiStatistics", "穿山甲或者聚合类型 不上传事件");
            return null;
        } else if (bean.getAdvDataSource() == 62) {
            return UROIAdEnum.ADN.gdt;
        } else if (bean.getAdvDataSource() == 63) {
            return UROIAdEnum.ADN.baidu;
        } else {
            return UROIAdEnum.ADN.other;
        }
    }

    /**
     * The returned name must match the "src" keys stored by UroiResponse, because reportAdEvent
     * uses it for getEcpmBySource. Source 69 gets a name here but still counts as ADN other.
     * Unknown sources get "", which finds an eCPM only if the response itself used an empty src.
     */
    public static String getSourceName(BaseModuleDataItemBean bean) {
        if (bean == null) return "";
        if (bean.getAdvDataSource() == 62) {
            return "tencent";
        } else if (bean.getAdvDataSource() == 63) {
            return "baidu";
        } else if (bean.getAdvDataSource() == 69) {
            return "kuaishou";
        }
        return "";
    }


    /**
     * Hashes the device id, the first package string and the current time in milliseconds, using
     * SignUtils.md5 with "adSdk". The timestamp makes ids for the same app and device differ
     * between calls.
     */
    public static String generateRequestId(Context context) {
        String uid = Machine.getDeviceId(context) + AppUtils.getPackageStrings(context, context.getPackageName())[0] + System.currentTimeMillis();
        String md5Str = SignUtils.md5("adSdk", uid);
        return md5Str;
    }

    /**
     * Set at the start of a successful init. reportAdEvent drops every event until this flag is
     * true.
     */
    public static boolean initialized;

    /**
     * An empty appId returns before the flag is set, so a later call with a real id can still
     * initialise. Any call after a successful one is ignored, even one with a different id.
     */
    public static void init(Context context, String appId) {
        if (initialized) return;
        if (TextUtils.isEmpty(appId)) return;

        initialized = true;

        // 步骤1: 初始化AppLog
        AppLog.init(context, new InitConfig(appId, "未知"));

        // 步骤2: 初始化statssdk
        UROIStatsSdk.init(context, appId);

        // 步骤3: Debug渠道集成
        boolean debug = Logger.isDebug();
        UROIStatsSdk.openDebug(debug);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * The request id is stored back into the bean. Later operations on the same bean, such as a
     * click after the show, therefore report the same event_id_cp.
     */
    public static void reportAdEvent(Context context, String placementId,
                                     UROIAdEnum.Operate operate, BaseModuleDataItemBean bean) {
        if (!isInitialized()) return;
        UROIAdEnum.ADN adn = getAdnType(bean);
        //穿山甲或聚合类型直接返回
        if (adn == null) return;

        UROIAdEvent event;

        boolean ifPrice = false;
        UROIAdEnum.UnionType unionType = null;
        String adPrice = "";
        double cpm = 0;


        String requestId = bean.getRequestId();
        if (TextUtils.isEmpty(requestId)) {
            requestId = generateRequestId(context);
            bean.setRequestId(requestId);
        }

        // Only ad_show events carry a price. Other operations keep if_price false, a null union
        // type and an empty ad_price.
        if (operate == UROIAdEnum.Operate.ad_show) {
            UroiResponse data = UroiManager.getInstance(context).getData();
            if (data != null) {
                // No cached response, an unknown source or an unknown placement all leave cpm at
                // 0. That leads to the unknown_price branch.
                cpm = data.getEcpmBySource(getSourceName(bean), placementId);
            }

            if (cpm > 0) {
                unionType = UROIAdEnum.UnionType.bidding;
                // ecpm放大1000*100倍后取整
                int cpmPrice = (int) (cpm * 1000L * 100);
                adPrice = String.valueOf(cpmPrice);
            } else {
                unionType = UROIAdEnum.UnionType.unknown_price;
                adPrice = "0";
            }

            ifPrice = true;
        }

        Logger.info("Ad_SDK_URoiStatistics"
                , "URoiStatisticsManager onAdEvent" + " requestId = " + requestId +
                "，UROIAdEnum.Operate = " + operate +
                "，ad_union_type = " + unionType +
                "，adChannel = " + adn +
                "，if_price = " + ifPrice +
                "，cpm = " + cpm +
                "，ad_price = " + adPrice +
                "，adId = " + placementId);


        event = new UROIAdEvent.Builder()
                .event_id_cp(requestId)
                .ad_placement_id(placementId)
                .ad_operate(operate)
                .ad_adn(adn)
                .if_price(ifPrice)
                .ad_price(adPrice)
                .ad_union_type(unionType)
                .ad_third_sdk_version("1.0.1")
                .build();

        UROIStatsSdk.onAdEvent(event);
    }
}
