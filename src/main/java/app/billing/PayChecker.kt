/*
 * Decides whether a menu detail or resource still needs payment. Both checks return false for free
 * items or when payment is blocked, either by one exact version code or by an active premium
 * status. Otherwise they fill a per-thread ResourcePayTarget and ask PayOrderQueryManager for the
 * paid status of its category. They report payable only when that status is not active.
 */
package app.billing

import app.device.DeviceHelper
import app.config.AppInfo
import com.video.ritmo.common.pay.PayOrderQueryManager
import com.video.ritmo.common.pay.product.ResourcePayTarget
import com.video.ritmo.libhttp.http.bean.body.GeniusMenuDetailResp
import com.video.ritmo.libhttp.http.bean.body.GeniusResourceResp
import com.video.ritmo.ui.template.repo.TemplateDataRepo

object PayChecker {

    /**
     * Each thread gets its own target, which later checks reuse and overwrite, so checks on
     * different threads never share its fields.
     */
    private val targetCache: ThreadLocal<ResourcePayTarget> = ThreadLocal()

    fun isMenuDetailPayable(detail: GeniusMenuDetailResp): Boolean {
        return checkDetailPayment(detail)
    }

    fun isPayBlocked(): Boolean {
        // 第一种情况：当前屏蔽支付的版本号
        if (isPayDisabledVersion()) {
            return true
        }

        // 第二种情况：已订阅
        val paidStatus = PayOrderQueryManager.getPremiumPaidStatus()
        if (DeviceHelper.isActiveStatus(paidStatus)) {
            return true
        }

        return false
    }

    fun checkDetailPayment(detailBean: GeniusMenuDetailResp): Boolean {
        // 这个资源不需要付费，直接返回 false
        val templateBean = TemplateDataRepo.getResource(detailBean)
        // A null resource lookup does not count as free; only an explicit pay == false does.
        if (templateBean?.pay == false) {
            return false
        }

        if (isPayBlocked()) {
            return false
        }

        var target = targetCache.get()
        if (target == null) {
            target = ResourcePayTarget()
            targetCache.set(target)
        }

        target.function = detailBean.function
        target.menuDetail = detailBean
        // Clearing resource stops a resource set by an earlier checkResourcePayment call on this
        // thread from carrying over.
        target.resource = null

        val paidStatus = PayOrderQueryManager.getPaidStatus(target.category)

        return !DeviceHelper.isActiveStatus(paidStatus)
    }

    @Suppress("unused")
    fun checkResourcePayment(function: String, resource: GeniusResourceResp): Boolean {
        // 第一种情况：资源不设置为收费
        if (resource.pay != true) {
            // Here a null pay also counts as free, unlike in checkDetailPayment, which needs an
            // explicit false.
            return false
        }

        if (isPayBlocked()) {
            return false
        }

        var target = targetCache.get()
        if (target == null) {
            target = ResourcePayTarget()
            targetCache.set(target)
        }

        target.function = function
        target.menuDetail = null
        target.resource = resource

        val paidStatus = PayOrderQueryManager.getPaidStatus(target.category)

        return !DeviceHelper.isActiveStatus(paidStatus)
    }

    fun isPayDisabledVersion(): Boolean {
        return AppInfo.getVersionCode() == 356
    }
}
