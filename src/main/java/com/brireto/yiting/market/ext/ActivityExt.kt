/*
 * Activity helpers for building navigation Intents, returning results, controlling the soft
 * keyboard and system bars, listing installed apps and reading Intent extras lazily. The ForResult
 * builders only return an Intent, which the caller starts itself. The result helpers attach
 * extras, set RESULT_OK and finish. getNoSystemAppList resolves each app's name and icon through
 * the Context helpers getAppName and getAppIcon.
 */
package com.brireto.yiting.market.ext

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.brireto.yiting.market.ui.appcenter.model.InstalledAppInfoBean

/**
 * 跳转Activity
 */
inline fun <reified T : Activity> Context.newActivity(vararg params: Pair<String, String>) {
    // Each pair becomes a String extra; when two pairs share a key, the later one wins, so
    // ("id","1"),("id","2") delivers "2".
    val intent = Intent(this, T::class.java)
    params.forEach {
        intent.putExtra(it.first, it.second)
    }
    startActivity(intent)
}

/**
 * 带参数跳转Activity并返回结果
 */
inline fun <reified T : Activity> Context.newActivityForResult(vararg params: Pair<String, String>): Intent {
    // Nothing is started here; the caller must pass the returned Intent to startActivityForResult
    // or a similar call.
    val intent = Intent(this, T::class.java)
    for (param in params) {
        intent.putExtra(param.first, param.second)
    }
    return intent
}

/***
 * 带bundle数据传递
 */
inline fun <reified T : Activity> Context.newActivityBundleForResult(vararg params: Pair<String, Bundle>): Intent {
    // Same as the String variant, but each value travels as a Bundle extra under its key.
    val intent = Intent(this, T::class.java)
    params.forEach {
        intent.putExtra(it.first, it.second)
    }
    return intent
}

// 回退加返回值 bundle类型
fun Activity.backActivityBundleSetResult(vararg params: Pair<String, Bundle>) {
    val intent = Intent()
    for (param in params) {
        intent.putExtra(param.first, param.second)
    }
    // The result must be set before finish, or the caller receives no data.
    setResult(Activity.RESULT_OK, intent)
    finish()
}

// 回退加返回值 String类型
fun Activity.backActivitySetResult(vararg params: Pair<String, String>) {
    val intent = Intent()
    for (param in params) {
        intent.putExtra(param.first, param.second)
    }
    setResult(Activity.RESULT_OK, intent)
    finish()
}

/**
 * 让输入框获取焦点并弹出软键盘
 */
fun Activity.showSoftInput(editText: EditText) {
    // Focus flags are set first, because requestFocus does nothing on a view that cannot take
    // focus.
    editText.isFocusable = true
    editText.isFocusableInTouchMode = true
    editText.requestFocus()
    // Forces the keyboard open through the window's input mode rather than through
    // InputMethodManager.
    this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
}

fun Activity.hideSoftInput() {
    // With no focused view there is no window token to pass, so nothing happens.
    this.currentFocus?.let { focus ->
        (this.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(focus.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }
}

/***
 * 隐藏底部按键
 */
fun Activity.hideVirtualKey() {
    // From KITKAT on, IMMERSIVE_STICKY lets bars reappear briefly on swipe; older versions fall
    // back to LOW_PROFILE dimming.
    val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
         View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    } else{
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LOW_PROFILE
    }
    this.window.decorView.systemUiVisibility = flag
}

/**
 * 获取已安装过的应用信息
 */
fun Activity.getInstalledApplications(): List<ApplicationInfo> {
    val mApps = ArrayList<ApplicationInfo>()
    // Queries launcher entries, so each result is one launcher activity: an app with two launcher
    // entries yields two items, and name holds the activity class name.
    var intent = Intent(Intent.ACTION_MAIN, null)
    intent.addCategory(Intent.CATEGORY_LAUNCHER)
    //通过查询，获得所有ResolveInfo对象.
    val resolveInfos = packageManager.queryIntentActivities(intent, 0)
    for (resolveInfo in resolveInfos) {
        val activityInfo = resolveInfo.activityInfo
        val app = ApplicationInfo()
        app.name = activityInfo.name
        app.packageName = activityInfo.packageName
        app.icon = activityInfo.iconResource
        mApps.add(app)
    }
    return mApps
}

fun Activity.getNoSystemAppList(): List<InstalledAppInfoBean> {
    // Keeps only apps without FLAG_SYSTEM and skips this app's own package; a failed name lookup
    // becomes an empty string, while the icon may be null.
    val applications = packageManager.getInstalledPackages(0)
    val infos = ArrayList<InstalledAppInfoBean>()
    for (info in applications) {
        val packName = info.packageName
        // A bitwise AND with FLAG_SYSTEM is nonzero only for apps flagged as system apps, which
        // are skipped.
        if (info.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0 || packName == this.packageName) {
            continue
        } else {
            infos.add(InstalledAppInfoBean(getAppName(packName)?:"",packName, getAppIcon(packName)))
        }
    }
    return infos
}

/**
 * 读取 Intent 传值，没有时用默认值
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
fun <T> Activity.extraDelegate(key: String, default: T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) {
    // Runs on first access, so it can be declared as a property; a missing intent, missing extras
    // or missing key all yield the default.
    intent?.extras?.get(key) as? T ?: default
}
