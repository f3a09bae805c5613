/*
 * Pairs a loaded ad's module bean with the raw ad objects the network returned, and wraps each
 * object for callers.
 */
package adinfo

import com.cs.bd.ad.http.bean.BaseModuleDataItemBean

/**
 * A loaded ad: the module it was requested for and the objects the network answered with.
 */
class AdInfoBase(val moduleDataItemBean: BaseModuleDataItemBean, adViewList: List<Any>) {

    val sdkAdSourceAdInfoBean = SdkAdSourceAdInfoBean(adViewList)

    fun adConfig(): BaseModuleDataItemBean = moduleDataItemBean

    fun adResponse(): SdkAdSourceAdInfoBean? = sdkAdSourceAdInfoBean

    class SdkAdSourceAdInfoBean(val adViewList: List<Any>) {
        /**
         * Builds new wrappers on every call, in list order; an empty list gives an empty result.
         */
        fun ads(): List<SdkAdItem> = adViewList.map { SdkAdItem(it) }
    }

    class SdkAdItem(private val sdkAd: Any) {
        fun sdkAd(): Any = sdkAd
    }
}
