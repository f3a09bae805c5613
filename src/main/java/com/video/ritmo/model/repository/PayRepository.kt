/*
 * Picks the payment scene config, preferring A/B test configs and falling back to built-in
 * defaults for scenes "1" and "2" when no override is set. fetchHomeSceneConfig also gates the
 * home scene on free count and coupon availability.
 */
package com.video.ritmo.model.repository

import app.coupon.CouponManager
import app.coupon.CouponRequest
import app.filter.type.AppPrefs
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import abtest.AbConfigManager
import abtest.AbConfigType
import payconfig.PayInfo

class PayRepository {

    fun getSceneConfig(scene: String): PayInfo? {
        // 判断当前是否存在 Override
        val isOverride = AbConfigManager.getOverride() != null
        // 从 ABTest 中获取与支付相关的配置
        val payList = AbConfigManager.getConfigs(AbConfigType.PAY.getKey())
        // 在支付场景集合中获取对应的支付场景配置
        val sceneInfo = payList?.filterIsInstance<PayInfo>()?.findLast { it.scene == scene }
        if (sceneInfo != null) {
            // 类型为 0 时不返回配置
            return if (sceneInfo.type == 0) null else sceneInfo
        }
        // 没有该支付场景的配置：存在 Override 时返回 null，否则使用本地配置
        return if (isOverride) null else defaultSceneConfig(scene)
    }

    fun defaultSceneConfig(scene: String): PayInfo? {
        return when (scene) {
            "1" -> PayInfo(scene = scene, type = 3)
            "2" -> PayInfo(scene = scene, type = 4)
            else -> null
        }
    }

    companion object {
        private const val HOME_SCENE = "1"
        private const val HOME_SCENE_COUPON_SIZE = 1
    }

    suspend fun fetchHomeSceneConfig(): Flow<PayInfo?> = flow {
        // A free count above 1 counts as an old user: a count of 2 emits null once and ends
        // without querying coupons.
        val isOldUser = AppPrefs.getFreeCount() > HOME_SCENE_COUPON_SIZE
        if (isOldUser) {
            emit(null)
            return@flow
        }
        // 获取首页场景配置
        val sceneConfig = getSceneConfig(HOME_SCENE) ?: PayInfo(HOME_SCENE, 3)
        // 根据场景类型决定查询的优惠券数量
        val couponSize = if (sceneConfig.type != 2) 16 else HOME_SCENE_COUPON_SIZE
        // Emits once for each coupon list update, so a collector may receive several values.
        CouponManager.observeCoupons(
            couponRequest = CouponRequest.Builder().withPageSize(couponSize).build()
        ).collect {
            if (it.isEmpty()) {
                emit(null)
            } else {
                emit(sceneConfig)
            }
        }
    }
}
