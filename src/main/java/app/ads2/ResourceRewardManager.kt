/*
 * Tracks in memory which resources a reward unlocked and how many rewards were earned, and
 * publishes each unlock through payLaunchLiveData. The two shouldShow checks split on rewardCount:
 * before any reward only shouldShowRewardAd can return true, and after one only
 * shouldShowRewardAdWhenLimited can. Both also need the COMMON_REWARD AB config to report enabled.
 */
package app.ads2

import androidx.annotation.UiThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.media.logDebug
import com.video.ritmo.common.ad.Ads
import com.video.ritmo.ui.pay.PayLaunchInput

/**
 * 资源奖励管理器, 记录单次资源奖励信息
 */
object ResourceRewardManager {
    @UiThread
    fun unlock(input: PayLaunchInput) {
        // Ids are stored as strings, and a missing materialResp records "0".
        val resourceId = input.materialResp?.resourceId ?: 0L
        unlockedResourceIds.add(resourceId.toString())
        // 发出解锁事件
        payLaunchData.value = input
        logDebug(this, "ResourceRewardManager", "解锁的资源信息:$input")
    }

    /**
     * 增加次数累计
     */
    fun incrementRewardCount() {
        rewardCount++
    }

    /**
     * 清空解锁信息
     */
    fun clearUnlocked() {
        unlockedResourceIds.clear()
    }

    fun isUnlocked(resourceId: Long): Boolean {
        // The Long is compared in its string form, matching what unlock stored.
        return unlockedResourceIds.contains(resourceId.toString())
    }

    fun shouldShowRewardAdWhenLimited(): Boolean {
        val count = rewardCount
        return if (count > 0) {
            val config = AdShowCounter.findConfigFromAb(Ads.COMMON_REWARD)
            config?.isEnabled() == true
        } else {
            false
        }
    }

    fun shouldShowRewardAd(): Boolean {
        val count = rewardCount
        return if (count == 0) {
            val config = AdShowCounter.findConfigFromAb(Ads.COMMON_REWARD)
            config?.isEnabled() == true
        } else {
            false
        }
    }

    @JvmField
    val unlockedResourceIds: MutableSet<String> = LinkedHashSet()

    // 激励次数累计
    @JvmField
    var rewardCount = 0

    private val payLaunchData = MutableLiveData<PayLaunchInput>()

    /**
     * 解锁事件
     */
    val payLaunchLiveData: LiveData<PayLaunchInput>
        get() = payLaunchData
}
