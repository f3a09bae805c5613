/*
 * BaseInterceptor configured with the plain API key and secret from AppInfo, used by
 * InterceptorFactory for the plain base URL.
 */
package app.net.interceptor

import android.content.Context
import app.config.AppInfo

/**
 * PlainRequestInterceptor类为HTTP请求提供API密钥和秘密信息
 * 此拦截器继承自BaseInterceptor，通过重写getApiKey和getApiSecret方法来提供密钥和秘密信息
 *
 * @param context 上下文，用于访问资源和全局信息，当前类未直接使用该参数，但传入以满足父类构造需求
 */
class PlainRequestInterceptor(context: Context) : BaseInterceptor(context) {
    /**
     * 重写父类方法，提供密钥信息
     *
     * @return 返回API密钥的字符串表示
     */
    override fun getApiKey(): String {
        // The key is read from AppInfo on every call, not cached.
        return AppInfo.plainApiKey()
    }

    /**
     * 重写父类方法，提供秘密信息
     *
     * @return 返回API秘密信息的字符串表示
     */
    override fun getApiSecret(): String {
        return AppInfo.plainApiSecret()
    }
}
