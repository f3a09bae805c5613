/*
 * Identity RequestInterceptor that InterceptorFactory returns for any base URL it does not
 * recognise.
 */
package app.net.interceptor

import okhttp3.Request
import okhttp3.Response

/**
 * PassThroughInterceptor 类，实现 RequestInterceptor 接口
 *
 * 该拦截器的主要功能是允许请求和响应直接通过，不进行任何修改。
 */
class PassThroughInterceptor : RequestInterceptor {

    /**
     * 拦截请求（所有），原样返回
     *
     * @param request 传入的请求对象
     * @return 未经修改的请求对象
     */
    override fun transformRequest(request: Request): Request = request

    /**
     * Returns the same response object, with its body unread.
     */
    override fun transformResponse(response: Response): Response = response
}
