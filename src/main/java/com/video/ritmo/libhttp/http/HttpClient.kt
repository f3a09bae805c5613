/*
 * Assembles the one process-wide ApiService: setAppContext must store the Application first, then
 * the first read of apiService builds an OkHttpClient, wraps it in Retrofit and creates the
 * service. The private mode value, read at that moment, adds MockResponseInterceptor instead of
 * AppInterceptor for 1 and, for 2, also wraps the finished service in a MockApiHandler proxy; any
 * other value uses AppInterceptor with the plain service.
 */
package com.video.ritmo.libhttp.http

import android.app.Application
import android.util.Log
import app.network.ApiService
import app.config.AppInfo
import baseurl.BaseUrlInterceptor
import config.ApiConfig
import http.calls.CallAdapterFactory
import interceptor.AppInterceptor
import mock.MockApiHandler
import mock.MockResponseInterceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

object HttpClient {

    /**
     * Read only inside createClient; if setAppContext has not run by then, this lateinit access
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Application

    // 1: mock responses via interceptor, 2: service wrapped by the mock proxy
    private var mode: Int = 0
    /**
     * Set only when mode is 2, holding the handler whose proxy apiService returns.
     */
    private var apiProxy: MockApiHandler? = null

    /**
     * Built once, on first access. `mode` and `setAppContext` only take effect if they are set before then.
     */
    val apiService: ApiService by lazy {
        val realService = buildRetrofit().create(ApiService::class.java)
        when (mode) {
            2 -> MockApiHandler(realService).also { apiProxy = it }.proxy
            else -> realService
        }
    }

    fun getApi(): ApiService = apiService

    private fun createClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
            .connectTimeout(60L, TimeUnit.SECONDS)
            .readTimeout(60L, TimeUnit.SECONDS)
            .addInterceptor(BaseUrlInterceptor())
            .addInterceptor(
                HttpLoggingInterceptor(::logMessage)
                    .setLevel(HttpLoggingInterceptor.Level.BODY)
            )

        // OkHttp runs interceptors in the order added, so this one comes after base URL handling
        // and logging.
        when (mode) {
            1 -> builder.addInterceptor(MockResponseInterceptor(context))
            else -> builder.addInterceptor(AppInterceptor(context))
        }
        return builder.build()
    }

    fun setAppContext(context: Application) {
        this.context = context
    }

    private fun buildRetrofit(): Retrofit {
        return Retrofit.Builder()
            .addConverterFactory(ApiConfig.converterFactory())
            .addCallAdapterFactory(CallAdapterFactory())
            .baseUrl(AppInfo.getBaseUrl())
            .client(createClient())
            .build()
    }

    private fun logMessage(message: String) {
        Log.i("HttpService", message)
    }
}
