/*
 * Context helpers for app-wide services: network status, toasts, looking up another package's icon
 * and name, launching it, and starting its uninstall or APK install screens. Name and icon lookups
 * return null when the package is not installed. openFile picks a FileProvider content URI on
 * Android N and later and a plain file URI below that.
 */
package com.brireto.yiting.market.ext

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.support.annotation.StringRes
import android.support.v4.content.FileProvider
import com.brireto.yiting.market.AppApplication
import com.brireto.yiting.market.util.ToastUtils
import java.io.File

/**
 * Reads the context from the AppApplication singleton on every access instead of caching it.
 */
val applicationContext: Context
    get() = AppApplication.instance().applicationContext


/**
 * 网络检测
 */
fun Context.isNetWorkConnected(): Boolean {
    val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetwork = cm.activeNetworkInfo
    // With no active network, this reports false rather than throwing.
    return activeNetwork?.isConnected ?: false
}

/**
 * 提示
 */
fun Context.toast(content: String?) {
    // Null or empty text shows no toast at all.
    if (null===content||content.isEmpty()){
        return
    }
    ToastUtils.showToast(this, content)
}

/**
 * 提示
 */
fun Context.toast(@StringRes id: Int) {
    toast(getString(id))
}

/**
 * 获取应用图标
 */
fun Context.getAppIcon(packName: String): Drawable? {
    return try {
        // An uninstalled package throws NameNotFoundException, which becomes a null result.
        packageManager.getApplicationInfo(packName, 0).loadIcon(packageManager)
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
        null
    }
}

/**
 * 获取应用名称
 */
fun Context.getAppName(packName: String): String? {
    return try {
        packageManager.getApplicationInfo(packName, 0).loadLabel(packageManager).toString()
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
        null
    }
}

/**
 * 打开应用
 */
fun Context.openApp(packageName: String) {
    try {
        // A package with no launch entry gives null, and the resulting failure from startActivity
        // lands in the catch, which shows the not-found toast.
        val resolveIntent = packageManager?.getLaunchIntentForPackage(packageName)
        startActivity(resolveIntent)
    } catch (e: Exception) {
        toast("未找到该应用")
    }
}

/**
 * 卸载APP
 */
fun Context.uninstallApk(packageName: String) {
    // ACTION_DELETE expects a package: URI naming the app to remove.
    val packageURI = Uri.parse("package:$packageName")
    val uninstallIntent = Intent(Intent.ACTION_DELETE, packageURI)
    this.startActivity(uninstallIntent)
}
/**
 * 安装APP
 */
fun Context.openFile(file:File){
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // The authority must match the FileProvider declared for this app, otherwise getUriForFile
        // throws.
        val uri = FileProvider.getUriForFile(this, packageName + ".fileProvider", file)
        val intent = Intent(Intent.ACTION_VIEW)
        //对目标应用临时授权该Uri所代表的文件
        intent.addFlags(
            Intent.FLAG_GRANT_READ_URI_PERMISSION
                    or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        )
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        startActivity(intent)
    } else {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(
            Uri.parse("file://$file"),
            "application/vnd.android.package-archive"
        )
        startActivity(intent)
    }
}
