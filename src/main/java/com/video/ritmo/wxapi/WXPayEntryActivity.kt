/*
 * Handles WeChat payment callbacks: onCreate and onNewIntent pass the launching intent to the
 * WeChat API, which calls back onReq or onResp here. onResp rebroadcasts a PayResp locally as
 * action_wx_pay_complete and closes the activity.
 */
package com.video.ritmo.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.lang.ref.WeakReference

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    companion object

    class WeakActivityHandler(wxEntryActivity: WXPayEntryActivity) : Handler() {
        private val weakReference = WeakReference(wxEntryActivity)
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                else -> {}
            }
            Log.i("WXEntryActivity", "handleMessage: ${msg.data}")
        }
    }

    var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.i("WXEntryActivity", "onCreate: ")
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
        WeakActivityHandler(this)
        try {
            val intent = this.intent
            // Any exception while parsing the intent is only printed, and the activity then stays
            // open because nothing calls finish.
            api?.handleIntent(intent, this)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes the newest intent the one that this.intent returns, which onResp logs.
        setIntent(intent)
        api?.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
        Log.i("WXEntryActivity", "onReq: ")
    }

    override fun onResp(resp: BaseResp) {
        Log.i("WXEntryActivity", "onResp: $resp, ${resp.transaction}, ${this.intent}")
        if (resp is PayResp) {
            // LocalBroadcastManager delivers only inside this process, and the bundle carries the
            // PayResp fields written by toBundle.
            val intent = Intent("action_wx_pay_complete")
            val bundle = Bundle()
            resp.toBundle(bundle)
            intent.putExtras(bundle)
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        }
        // Every response type ends the activity, so a non-payment response also closes it without
        // broadcasting.
        finish()
    }
}
