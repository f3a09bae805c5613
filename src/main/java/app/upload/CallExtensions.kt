/*
 * Adapts Call.enqueue's Callback interface to two Kotlin lambdas by forwarding each event
 * unchanged to its lambda.
 */
package app.upload

import http.calls.Call
import http.calls.Callback
import retrofit2.Response

/**
 * Enqueues the call with one lambda for any HTTP answer and one for a failed exchange.
 */
fun <T> Call<T>.enqueue(onSuccess: (Response<T>) -> Unit, onFailure: (Throwable) -> Unit) {
    enqueue(object : Callback<T> {
        // An error status such as 404 still arrives here, so onSuccess must check the response
        // itself.
        override fun onResponse(call: Call<T>, response: Response<T>) = onSuccess(response)
        override fun onFailure(call: Call<T>, t: Throwable) = onFailure(t)
    })
}
