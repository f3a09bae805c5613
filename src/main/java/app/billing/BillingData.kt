/*
 * Carries one payment attempt: product, preorder request, optional preorder response and WeChat
 * pay result, optional extras, and an integer error code.
 */
package app.billing

import android.os.Bundle
import api.request.PayPreorderRequest
import app.net.model.PayPreorderResponse
import com.tortetix.libpay.product.PayProduct
import com.tencent.mm.opensdk.modelpay.PayResp

data class BillingData(
    val product: PayProduct,
    /**
     * 下单请求数据
     * */
    val preorderReq: PayPreorderRequest,
    /**
     * 预下单数据
     * */
    val preorderResp: PayPreorderResponse?,
    /**
     * 微信SDK返回的支付结果数据
     * */
    val wxPayData: PayResp?,
    val extraData: Bundle?,
    val errorCode: Int,
)
