/*
 * Answers whether a package name is listed in the cached monitored-apps JSON, loading that JSON
 * from ACache once and reparsing it on every check.
 */
package com.brireto.yiting.market.util

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.brireto.yiting.market.ui.main.model.MonitorAppsBean

class CacheDataManager {

    companion object {
        var cacheData: String? = null

        fun checkMonitorOpen(context: Context, packageName: String): Boolean {
            var monitorApks = ArrayList<String>()
            // Once a non-null value is read it is kept for the process, so later cache writes are
            // not seen unless cacheData is reset.
            if (cacheData == null) {
                cacheData = ACache.get(context).getAsString("monitorAppsCache")
            }
            if (cacheData == null || cacheData!!.isEmpty() || !GsonUtils.isJson(cacheData!!)) {
                return false
            } else {
                val list: List<MonitorAppsBean> =
                    Gson().fromJson(cacheData, object : TypeToken<List<MonitorAppsBean>>() {}.type)
                monitorApks.addAll(list.map { apk -> apk.apkname })
            }
            return monitorApks.contains(packageName)
        }
    }

}
