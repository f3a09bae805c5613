/*
 * Keeps per-day ad show counters in MMKV, computes a doubling show limit, and finds the AB ad
 * config whose configName matches an AdDescriptor. Each counter key ends in the current day of the
 * year, so a new day reads a new key without any reset call.
 */
package app.ads2

import abtest.AbConfigManager
import abtest.AbConfigType
import adconfig.AdConfig
import app.ad.AdDescriptor
import com.video.ritmo.base.utils.MmkvUtils
import com.video.ritmo.common.ab.BaseAbConfig
import java.util.Calendar
import kotlin.math.pow

/**
 * 广告展示次数管理器
 */

object AdShowCounter {

    /**
     * The limit is 3 times 2^(showCount-1): 1 gives 3, 3 gives 12, and 0 gives 0 because 0.5
     * truncates to 0.
     */
    fun computeShowLimit(showCount: Int): Int {
        val multiplier = 2.0.pow((showCount - 1).toDouble()).toFloat()
        return multiplier.toInt() * 3
    }

    // === 内层广告展示次数相关：当天 ===

    fun getInShowCount(): Int {
        val key = "key_in_ad_show_count_" + Calendar.getInstance()[Calendar.DAY_OF_YEAR]
        return MmkvUtils.getInt(key)
    }

    fun incrementInShowCount() {
        val key = "key_in_ad_show_count_" + Calendar.getInstance()[Calendar.DAY_OF_YEAR]
        // Reads and then writes the stored value, e.g. 4 becomes 5 under today's key.
        val current = MmkvUtils.getInt(key)
        MmkvUtils.putInt(key, current + 1)
    }

    fun resetInShowCount() {
        val key = "key_in_ad_show_count_" + Calendar.getInstance()[Calendar.DAY_OF_YEAR]
        MmkvUtils.putInt(key, 0)
    }

    // === 流程广告展示次数相关：当天 ===

    fun getFlowShowCount(): Int {
        val key = "key_flow_ad_show_count_" + Calendar.getInstance()[Calendar.DAY_OF_YEAR]
        return MmkvUtils.getInt(key)
    }

    fun incrementFlowShowCount() {
        val key = "key_flow_ad_show_count_" + Calendar.getInstance()[Calendar.DAY_OF_YEAR]
        val current = MmkvUtils.getInt(key)
        MmkvUtils.putInt(key, current + 1)
    }

    fun resetFlowShowCount() {
        val key = "key_flow_ad_show_count_" + Calendar.getInstance()[Calendar.DAY_OF_YEAR]
        MmkvUtils.putInt(key, 0)
    }

    fun findConfigFromAb(desc: AdDescriptor): AdConfig? {
        val type = AbConfigType.getDefault()
        val configurations = AbConfigManager.manager.getConfigs(type)
            ?: return null
        return configurations.findConfig(desc)
    }

    fun List<BaseAbConfig>.isConfigEnabled(desc: AdDescriptor): Boolean {
        val config = findConfig(desc)
        // True only when the matched config's enabledFlag is exactly "1"; no match gives false.
        return config?.enabledFlag == "1"
    }

    fun List<BaseAbConfig>.findConfig(desc: AdDescriptor): AdConfig? =
        // 按广告位配置名称匹配
        (firstOrNull { (it as? AdConfig)?.configName == desc.configName } as? AdConfig)
}
