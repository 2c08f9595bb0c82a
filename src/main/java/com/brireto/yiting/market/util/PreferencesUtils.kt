/*
 * Exposes app settings as typed properties backed by three SharedPreferences files: general
 * settings, default app info and the permission switch. init must run before any property is read
 * or written, because the three lateinit handles are set only there. Each setter writes its single
 * key through the private edit helper.
 */
package com.brireto.yiting.market.util

import android.content.Context
import android.content.SharedPreferences
import com.brireto.yiting.market.common.Constant

object PreferencesUtils {

    //应用系统设置
    private lateinit var mPreferences: SharedPreferences
    //默认显示的app信息
    private lateinit var mAppInfoPreferences: SharedPreferences
    //权限开关
    private lateinit var mAppAuthorityPreferences: SharedPreferences

    fun init(context: Context) {
        // The name packageName plus _preferences matches the file Android's default shared
        // preferences use, so the values here are shared with it.
        mPreferences = context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)
        mAppInfoPreferences = context.getSharedPreferences("${context.packageName}defaultShowAppInfo", Context.MODE_PRIVATE)
        mAppAuthorityPreferences = context.getSharedPreferences("${context.packageName}appAuthoritySwitch", Context.MODE_PRIVATE)
    }

    private inline fun SharedPreferences.edit(operation: (SharedPreferences.Editor) -> Unit) {
        val editor = edit()
        operation(editor)
        // apply writes to disk asynchronously, though getters see the new in-memory value at once.
        editor.apply()
    }

    var mUserPhone: String
        get() = mPreferences.getString("userPhone", Constant.DEFAULT_USER_PHONE) ?: Constant.DEFAULT_USER_PHONE
        set(value) = mPreferences.edit {
            it.putString("userPhone", value)
        }

    var mOpenAppPwd: String
        get() = mPreferences.getString("openAppPwd", "") ?: ""
        set(value) = mPreferences.edit {
            it.putString("openAppPwd", value)
        }

    //应用使用情况信息
    var mAppUseInfo: String
        get() = mPreferences.getString("appUseInfo", "") ?: ""
        set(value) = mPreferences.edit {
            it.putString("appUseInfo", value)
        }

    //默认显示的app信息
    var mDefaultShowAppInfo: String
        get() = mAppInfoPreferences.getString("defaultShowAppInfo", "") ?: ""
        set(value) = mAppInfoPreferences.edit {
            it.putString("defaultShowAppInfo", value)
        }

    //权限开关
    var mAppAuthoritySwitch: Boolean
        get() = mAppAuthorityPreferences.getBoolean("appAuthoritySwitch", true)
        set(value) = mAppAuthorityPreferences.edit {
            it.putBoolean("appAuthoritySwitch", value)
        }

}
