/*
 * Retrofit asks get about each service method's return type. For Call<Foo>, it returns an adapter
 * whose body type is Foo and which wraps each Retrofit call in ExecutorCall. ExecutorCall passes
 * request, cancel and the cancel state straight through, and moves every callback onto the
 * executor.
 */
package http.calls

import android.os.Handler
import android.os.Looper
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.concurrent.Executor
import okhttp3.Request
import retrofit2.CallAdapter
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Lets service methods return [Call]: each one runs a Retrofit call and hands its callbacks to
 * Retrofit's callback executor (the main thread on Android).
 */
class CallAdapterFactory : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // Returning null tells Retrofit to try the next adapter factory for other return types.
        if (getRawType(returnType) != Call::class.java) return null
        require(returnType is ParameterizedType) { "Call return type must be parameterized as Call<Foo>" }
        // Call<List<Foo>> gives List<Foo>; a wildcard such as Call<? extends Foo> gives its bound,
        // Foo.
        val responseType = getParameterUpperBound(0, returnType)
        // off Android (the JVM host) Retrofit has no callback executor: deliver on the main thread too
        val executor = retrofit.callbackExecutor() ?: Executor { Handler(Looper.getMainLooper()).post(it) }
        return object : CallAdapter<Any, Call<Any>> {
            override fun responseType(): Type = responseType
            override fun adapt(call: retrofit2.Call<Any>): Call<Any> = ExecutorCall(call, executor)
        }
    }

    private class ExecutorCall<T>(private val delegate: retrofit2.Call<T>, private val executor: Executor) : Call<T> {

        override fun request(): Request = delegate.request()

        override fun enqueue(callback: Callback<T>) {
            delegate.enqueue(object : retrofit2.Callback<T> {
                override fun onResponse(call: retrofit2.Call<T>, response: Response<T>) {
                    // The callback receives the wrapper, not the Retrofit call, so a retry through
                    // clone keeps the executor.
                    executor.execute { callback.onResponse(this@ExecutorCall, response) }
                }

                override fun onFailure(call: retrofit2.Call<T>, t: Throwable) {
                    executor.execute { callback.onFailure(this@ExecutorCall, t) }
                }
            })
        }

        override fun cancel() = delegate.cancel()

        override fun isCanceled(): Boolean = delegate.isCanceled

        /**
         * A Retrofit call runs once; a clone wraps a fresh copy of it with the same executor, so
         * the clone can be enqueued again.
         */
        override fun clone(): Call<T> = ExecutorCall(delegate.clone(), executor)
    }
}
