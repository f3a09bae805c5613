/*
 * BaseInterceptor keyed with AppInfo's variant key and secret, chosen by InterceptorFactory for
 * the variant base URL.
 */
package app.net.interceptor

import android.content.Context
import app.config.AppInfo

class VariantInterceptor(context: Context) : BaseInterceptor(context) {
    override fun getApiKey(): String {
        return AppInfo.variantApiKey()
    }

    override fun getApiSecret(): String {
        return AppInfo.variantApiSecret()
    }

}
