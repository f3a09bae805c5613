/*
 * Takes the view from a rendering step and, when it is present, wraps it in a one-element list and
 * passes it to AdInfo.notifyAdInfoFinish on the UI thread. The listener, ad info, ad list, type
 * and view list that go with it are fixed at construction. A null view is logged and throws
 * NullPointerException.
 */
package com.cs.bd.ad.manager.extend

import android.view.View
import adinfo.AdInfoBase
import logging.Logger
import x2.AdInfo
import x2.ThreadUtils
import java.util.ArrayList

class AdInfoFinishGdtAction(
    private val listener: AdInfo,
    private val adInfo: AdInfoBase,
    private val adList: Any,
    private val adType: Int,
    private val adViewList: List<View>
) : (View?) -> Unit {
    override fun invoke(view: View?) {
        when {
            view == null -> {
                Logger.d("AdController", "renderGdtNativeExpressAd fail")
                throw NullPointerException()
            }
            else -> {
                val viewList = ArrayList<View>().apply {
                    add(view)
                }
                ThreadUtils.runOnUiThread {
                    AdInfo.notifyAdInfoFinish(
                        listener, adInfo, adList, adType, adViewList, viewList
                    )
                }
            }
        }
    }
}
