/*
 * Turns a failed request's Throwable into a Chinese message for the user, chosen by exception
 * type, and keeps the latest message in a shared field.
 */
package com.brireto.yiting.market.api.exception

import com.google.gson.JsonParseException
import org.json.JSONException
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException

/**
 * 异常处理：按失败的种类给出提示语
 */
object ExceptionHandle {
    /**
     * Starts as a generic retry message and is overwritten by each handleException call, which
     * also returns it.
     */
    var errorMsg = "请求失败，请稍后重试"

    fun handleException(e: Throwable): String {
        when (e) {
            is SocketTimeoutException, is ConnectException, is UnknownHostException -> {
                errorMsg = "网络连接异常，请检查网络"
            }
            is HttpException -> {
                errorMsg = "服务器异常，请稍后重试"
            }
            is JsonParseException, is JSONException, is ParseException -> {
                errorMsg = "数据解析异常"
            }
            else -> {
                errorMsg = "未知错误，请稍后重试"
            }
        }
        return errorMsg
    }
}
