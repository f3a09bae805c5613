/*
 * Opens the privacy policy or the service agreement in a browser. Both methods read the URL from a
 * string resource, wrap it in a browsable ACTION_VIEW intent and start it from the given context.
 * They differ only in which resource they read.
 */
package app.support

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.video.ritmo.R

/**
 * <pre>
 * desc   : 合法协议。
 * </pre>
 */
object LegalLinks {

    /**
     * 打开隐私协议
     */
    fun openPrivacyPolicy(context: Context) {
        val intent = Intent()
        intent.setAction(Intent.ACTION_VIEW)
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        val uri = Uri.parse(context.getString(R.string.privacy_url))
        intent.setData(uri)
        context.startActivity(intent)
    }

    /**
     * 打开服务协议
     */
    fun openServiceAgreement(context: Context) {
        val intent = Intent()
        intent.setAction(Intent.ACTION_VIEW)
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        val uri = Uri.parse(context.getString(R.string.service_url))
        intent.setData(uri)
        context.startActivity(intent)
    }
}
