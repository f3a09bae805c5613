/*
 * Holds the app's fixed ad slot descriptors as lazily built singletons. Each one pairs a text
 * label, a switch key string, a numeric id and a one-element array of an AdLoader ad type
 * constant. The schedulers pass these objects to AdRequest, to AdControlManager and to the AB
 * config check.
 */
package com.video.ritmo.common.ad

import app.ad.AdDescriptor
import resources.AdLoader.Companion.AD_TYPE_INFO_FLOW
import resources.AdLoader.Companion.AD_TYPE_INTERSTITIAL
import resources.AdLoader.Companion.AD_TYPE_REWARD
import resources.AdLoader.Companion.AD_TYPE_SPLASH

object Ads {
    /**
     * With by lazy, each AdDescriptor is created once, on first read, and every later reader gets
     * that same instance.
     */
    val COLD_FIRST_SPLASH by lazy {
        AdDescriptor(
            "冷启动首次开屏",
            "ad_switch_kaiping1",
            10085,
            intArrayOf(AD_TYPE_SPLASH),
        )
    }

    val COLD_NFIRST_SPLASH by lazy {
        AdDescriptor(
            "冷启动非首次开屏",
            "ad_switch_kaiping2",
            10089,
            intArrayOf(AD_TYPE_SPLASH),
        )
    }

    val HOT_SPLASH by lazy {
        AdDescriptor(
            "热启动开屏",
            "ad_switch_kaiping3",
            10091,
            intArrayOf(AD_TYPE_SPLASH),
        )
    }

    val PAY_CLOSE_INTERSTITIAL by lazy {
        AdDescriptor(
            "订阅页关闭插屏",
            "ad_switch_chaping1",
            10097,
            intArrayOf(AD_TYPE_INTERSTITIAL),
        )
    }

    val SAVE_HOME_INTERSTITIAL by lazy {
        AdDescriptor(
            "保存页回首页插屏",
            "ad_switch_chaping2",
            10095,
            intArrayOf(AD_TYPE_INTERSTITIAL),
        )
    }

    val INFO_FLOW by lazy {
        AdDescriptor(
            "信息流",
            "ad_switch_xinxiliu",
            10099,
            intArrayOf(AD_TYPE_INFO_FLOW),
        )
    }

    val COMMON_REWARD by lazy {
        AdDescriptor(
            "激励视频",
            "ad_switch_jili",
            10087,
            intArrayOf(AD_TYPE_REWARD),
        )
    }
}
