/*
 * OkHttp interceptor that, when enabled, logs the request method and URL before sending, and the
 * response code, URL and elapsed time after. Options are set on a Builder whose flags all start
 * false. The interceptor keeps that builder and reads it on each request.
 */
package com.brireto.yiting.market.api.interceptor

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 网络请求日志，loggable 为 false 时不打印
 */
class LoggingInterceptor private constructor(private val builder: Builder) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // With logging disabled, the request passes straight through and is not timed.
        if (!builder.loggable) return chain.proceed(request)
        // Log lines get a vertical-bar prefix unless hideVerticalLine was called.
        val line = if (builder.hideVerticalLine) "" else "│ "
        if (builder.logRequest) Log.i(builder.requestTag, "$line${request.method()} ${request.url()}")
        val start = System.nanoTime()
        val response = chain.proceed(request)
        if (builder.logResponse) {
            // Integer division to whole milliseconds; for example, 2,700,000 ns logs 2ms.
            val ms = (System.nanoTime() - start) / 1_000_000
            Log.i(builder.responseTag, "$line${response.code()} ${request.url()} (${ms}ms)")
        }
        return response
    }

    class Builder {
        internal var loggable = false
        internal var logRequest = false
        internal var logResponse = false
        internal var hideVerticalLine = false
        internal var requestTag = "Request"
        internal var responseTag = "Response"

        fun loggable(loggable: Boolean) = apply { this.loggable = loggable }
        fun request() = apply { logRequest = true }
        fun requestTag(tag: String) = apply { requestTag = tag }
        fun response() = apply { logResponse = true }
        fun responseTag(tag: String) = apply { responseTag = tag }
        fun hideVerticalLine() = apply { hideVerticalLine = true }
        fun build() = LoggingInterceptor(this)
    }
}
