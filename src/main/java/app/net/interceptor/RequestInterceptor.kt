package app.net.interceptor

import java.io.IOException
import okhttp3.Request
import okhttp3.Response

/**
 * 请求拦截器 transformRequest(request)(请求) ->  transformResponse(response)(响应)
 */
interface RequestInterceptor {

    // 拦截请求(所有)
    /**
     * 检查并处理传入的请求对象，返回处理后的请求对象。
     *
     * 此方法接收一个请求对象作为输入，对其进行必要的检查和处理，然后返回处理后的请求对象。
     * 它允许在请求发送到服务器之前对其进行定制化处理。
     *
     * @param request 请求对象，包含请求的所有相关信息。
     * @return 返回经过处理的请求对象，适用于后续的请求发送或进一步处理。
     */
    @Throws(IOException::class)
    fun transformRequest(request: Request): Request
    // 拦截响应（所有）
    /**
     * 对HTTP响应进行转换处理
     * 该函数旨在允许对HTTP响应进行自定义转换，比如修改响应头或处理错误响应等
     * @param response 表示HTTP响应对象，包含了服务器返回的所有相关信息
     * @return Response 返回经过转换处理后的HTTP响应对象，可以是原始响应的修改版或新的响应对象
     */
    @Throws(IOException::class)
    fun transformResponse(response: Response): Response
}
