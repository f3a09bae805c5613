/*
 * Wraps the WeChat Open SDK for app registration, install checks and starting a payment. Each call
 * creates a new IWXAPI from the given context. sendPayRequest fills a PayReq from per-order prepay
 * fields plus fixed app and partner ids, then hands it to WeChat without waiting for the pay
 * result.
 */
package app.wxpay

import android.content.Context
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object WeChatPayHelper {

    fun registerApp(context: Context) {
        val api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false)
        api.registerApp("YOUR_WECHAT_APP_ID")
    }

    fun isWeChatInstalled(context: Context): Boolean {
        val api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID")
        return api.isWXAppInstalled
    }

    fun sendPayRequest(
        context: Context,
        prepayId: String,
        nonceStr: String,
        timestamp: String,
        sign: String,
        extData: String? = null,
    ) {
        val api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false)
        val request = PayReq().apply {
            appId = "YOUR_WECHAT_APP_ID"
            signType = "RSA"
            partnerId = "YOUR_WECHAT_PARTNER_ID"
            this.prepayId = prepayId
            // A fixed package value; the per-order data travels in prepayId, nonceStr, timeStamp
            // and sign instead.
            packageValue = "Sign=WXPay"
            this.nonceStr = nonceStr
            this.timeStamp = timestamp
            this.sign = sign
            this.extData = extData
        }
        api.sendReq(request)
    }
}
