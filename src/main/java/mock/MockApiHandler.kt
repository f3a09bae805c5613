/*
 * Builds a dynamic ApiService proxy that offers each call to the registered mockers in list order
 * and falls back to realImpl when none answers. A mocker declines by throwing SkipHandleException
 * or hands the call to the real service with UseRealRequestException. Because the list is
 * copy-on-write, mockers can be added while calls iterate it.
 */
package mock

import com.video.ritmo.libhttp.http.mock.MockApiController
import app.network.ApiService
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

class MockApiHandler(val realImpl: ApiService) : InvocationHandler {
    val proxy = Proxy.newProxyInstance(
        ApiService::class.java.classLoader, arrayOf(ApiService::class.java), this
    ) as ApiService
    val mockers = CopyOnWriteArrayList<MockApiController>()

    /**
     * The no-argument invoke is used when the proxy passes null args. A null result, such as from
     * a void method, is replaced by a plain Any, so this never returns null.
     */
    fun invokeTarget(target: ApiService, method: Method, args: Array<out Any?>?): Any = when (args) {
        null -> method.invoke(target) ?: Any()
        else -> method.invoke(target, *args) ?: Any()
    }

    override fun invoke(proxy: Any, method: Method?, args: Array<out Any?>?): Any {
        if (method == null) return Any()

        for (mocker in mockers) {
            try {
                return invokeTarget(mocker, method, args)
            } catch (ex: InvocationTargetException) {
                // Skip passes the call to the next mocker. UseRealRequest goes straight to
                // realImpl. Any other failure is rethrown as the original exception.
                when (ex.targetException) {
                    is MockApiController.SkipHandleException -> continue
                    is MockApiController.UseRealRequestException -> return invokeTarget(realImpl, method, args)
                    else -> throw ex.targetException
                }
            }
        }

        // Reached when the list is empty or every mocker skipped.
        return invokeTarget(realImpl, method, args)
    }
}
