/*
 * Shared Retrofit setup. One OkHttp client adds the saved auth header, and Retrofit is rebuilt
 * only when Base.url changes. Callbacks are delivered on the main thread, and Gson comes from
 * Base. Both service getters create their service from the same cached instance.
 */
package com.solbevex.base

import android.os.Handler
import android.os.Looper

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object HttpInstance {

    /**
     * 登录后的认证信息 "token_type access_token"，随请求发送
     */
    var token = ""

    private val client = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val request = chain.request().newBuilder()
            // A blank token leaves the header off entirely.
            if (token.isNotBlank()) request.header("Blade-Auth", token)
            chain.proceed(request.build())
        }
        .build()

    private var retrofit: Retrofit? = null

    private fun retrofit(): Retrofit {
        val baseUrl = "${Base.url}/"
        // The cached instance is reused only while its base URL still matches; after Base.url
        // changes, the next call builds and caches a new one.
        retrofit?.takeIf { it.baseUrl().toString() == baseUrl }?.let { return it }
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .addConverterFactory(GsonConverterFactory.create(Base.gson))
            .build()
            .also { retrofit = it }
    }

    fun <T> newsService(service: Class<T>): T = retrofit().create(service)

    fun <T> taskService(service: Class<T>): T = retrofit().create(service)
}
