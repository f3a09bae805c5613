/*
 * Rewrites the scheme, host and port of each outgoing request. The target comes from the first
 * "host" header value, which names a service type that is resolved through AppInfo.config. The
 * original path and query are kept, and the rebuilt request is passed down the chain.
 */
package baseurl

import android.util.Log
import app.config.AppInfo
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Response
import util.StringUtils

class BaseUrlInterceptor: Interceptor {
  override fun intercept(chain: Interceptor.Chain): Response {
    val oldRequest = chain.request()
    val oldHttpUrl = oldRequest.url
    val builder = oldRequest.newBuilder()

    //header 中获取 host 的值，判断url类型
    val headerValues = oldRequest.headers("host")
    // Only the first "host" value is checked and used, so a missing or blank value fails the call
    // before any network work.
    if (headerValues.isEmpty() || StringUtils.isBlank(headerValues[0])) {
      throw IllegalArgumentException("lack of Host info ,add HostHeader.")
    } else {
      Log.i("BaseUrlInterceptor", "intercept: url header value = " + headerValues)
    }
    //移除 host
    builder.removeHeader("host")

    // The header was already removed from the builder above, so the request sent on no longer
    // carries the type name.
    val urlType = headerValues[0]
    val newAPIAddress: String

    //获取相应的url
    when(urlType) {
      "pay" -> {
        newAPIAddress = AppInfo.config.getPayUrl()
      }
      "face" -> {
        newAPIAddress = AppInfo.config.getFaceUrl()
      }
      "time" -> {
        newAPIAddress = AppInfo.config.getTimeUrl()
      }
      "cloud" -> {
        newAPIAddress = AppInfo.config.getCloudUrl()
      }
      "illus" -> {
        newAPIAddress = AppInfo.config.getIllusUrl()
      }
      "graphics" -> {
        newAPIAddress = AppInfo.config.getGraphicsUrl()
      }
      else -> {
        // Any value outside the six known types throws, so a misspelt type fails loudly instead of
        // reaching a wrong server.
        throw IllegalStateException("unknown url type:" + headerValues[0])
      }
    }

    //新的url
    val newHttpUrl = newAPIAddress.toHttpUrl()
    // Only scheme, host and port are replaced, so a request path such as /x?y=1 survives
    // unchanged, while any path in the configured address is dropped.
    val newUrl = oldHttpUrl.newBuilder()
      .scheme(newHttpUrl.scheme)
      .host(newHttpUrl.host)
      .port(newHttpUrl.port)
      .build()
    val newRequest = builder
      .url(newUrl)
      .build()
    Log.i("BaseUrlInterceptor", "intercept: new http url = " + newRequest.url)
    return chain.proceed(newRequest)
  }

  companion object
}
