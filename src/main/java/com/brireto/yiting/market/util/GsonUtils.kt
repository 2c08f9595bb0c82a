/*
 * Wraps Gson for object and JSON conversion, and uses org.json to test whether a string holds a
 * JSON object or array.
 */
package com.brireto.yiting.market.util

import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

object GsonUtils {

    /**
     * 将对象转成json格式
     * @param any
     * @return String
     */
    fun toJson(any: Any): String {
        val gson = Gson()
        return gson.toJson(any)
    }

    /**
     * 将json转成对象
     * @param json
     * @return T
     */
    inline fun <reified T> fromJson(json: String): T {
        val gson = Gson()
        // T::class.java drops type arguments, so generic targets such as lists need a TypeToken
        // instead.
        return gson.fromJson(json, T::class.java)
    }

    /**
     * 判断是否为json
     * @param json
     * @return boolean
     */
    fun isJson(json: String): Boolean {
        try {
            val obj: Any? = JSONTokener(json).nextValue()
            // Only objects and arrays count: "5" or "true" parse but return false, and malformed
            // text throws JSONException, which is turned into false below.
            return if (obj is JSONObject) {
                JSONObject(json)
                true
            } else if (obj is JSONArray) {
                JSONArray(json)
                true
            } else {
                false
            }
        } catch (e: JSONException) {

            return false
        }

    }
}
