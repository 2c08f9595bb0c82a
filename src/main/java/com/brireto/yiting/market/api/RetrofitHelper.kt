/*
 * Builds and caches the one Retrofit instance that API services are created from. getRetrofit
 * assembles an OkHttp client with 40-second timeouts, no proxy, a pass-through URL interceptor and
 * a logging interceptor, then adds the coroutine call adapter and the Gson converter.
 * destroyRetrofit clears the cache, so the next getRetrofit builds a new instance.
 */
package com.brireto.yiting.market.api

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.brireto.yiting.market.api.interceptor.LoggingInterceptor
import java.net.Proxy
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitHelper {
    private fun getLoggingInterceptor(): LoggingInterceptor {
        return LoggingInterceptor.Builder().loggable(false)
            .request()
            .requestTag("Request")
            .response()
            .responseTag("Response")
            .hideVerticalLine()
            .build()
    }

    private fun getOkHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        builder.run {
            connectTimeout(40L, TimeUnit.SECONDS)
            readTimeout(40L, TimeUnit.SECONDS)
            writeTimeout(40L, TimeUnit.SECONDS)
            proxy(Proxy.NO_PROXY)
            addInterceptor(addQueryParameterInterceptor())
            addInterceptor(getLoggingInterceptor())
        }
        return builder.build()
    }

    /**
     * Rebuilds the request URL from its own builder with nothing added, so requests pass through
     * with the same URL.
     */
    private fun addQueryParameterInterceptor(): Interceptor {
        return Interceptor { chain ->
            val request = chain.request()
            val url = request.url().newBuilder()
                .build()
            chain.proceed(request.newBuilder().url(url).build())
        }
    }

    /**
     * When the market.baseUrl system property is set, it replaces the constant. Retrofit rejects a
     * base URL that does not end in a slash.
     */
    private fun initRetrofit(client: OkHttpClient): Retrofit {
        return Retrofit.Builder()
            .baseUrl(System.getProperty("market.baseUrl", ApiConstant.REQUEST_BASE_URL))
            .client(client)
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    @Volatile
    private var mRetrofit: Retrofit? = null

    /**
     * Double-checked locking: the volatile field lets the unlocked check see a fully built
     * instance, and the second check inside the lock stops two threads from each building one.
     */
    fun getRetrofit(): Retrofit {
        if (mRetrofit == null) {
            synchronized(this) {
                if (mRetrofit == null) {
                    mRetrofit = initRetrofit(getOkHttpClient())
                }
            }
        }
        return mRetrofit!!
    }

    fun destroyRetrofit() {
        mRetrofit = null
    }

    /**
     * 使用了reified关键字,只有内联函数才能使用具体化的类型参数
     */
    inline fun <reified T> createApiService(): T {
        return getRetrofit().create(T::class.java)
    }
}
