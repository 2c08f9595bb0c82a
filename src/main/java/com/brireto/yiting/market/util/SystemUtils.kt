/*
 * Helpers over platform services: going to the home screen, and reading the foreground package,
 * the most recent task or the running processes. The lookups return an empty string or an empty
 * list instead of null when the platform has nothing to give.
 */
package com.brireto.yiting.market.util

import android.app.ActivityManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.os.Build
import com.brireto.yiting.market.ext.applicationContext

object SystemUtils {

    /**
     * 回到桌面
     */
    @JvmStatic
    fun backHome(context: Context) {
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_HOME)
        // NEW_TASK lets this start from a context that is not an activity, such as a service.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    /**
     * 前台应用的包名（Android 5.0 以上从使用情况统计中读取），读不到时为空字符串
     */
    @JvmStatic
    fun getRunningPackageNameOver21(): String {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) return ""
        val manager = applicationContext.getSystemService(Context.USAGE_STATS_SERVICE) as? UsageStatsManager
            ?: return ""
        val end = System.currentTimeMillis()
        // Looks only at the last 60 seconds and keeps the last MOVE_TO_FOREGROUND event seen, so
        // the latest switch wins. The result is empty if no such event falls in that window or the
        // API level is below 22.
        val events = manager.queryEvents(end - 60_000, end) ?: return ""
        val event = UsageEvents.Event()
        var packageName = ""
        while (events.hasNextEvent()) {
            events.getNextEvent(event)
            if (event.eventType == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                packageName = event.packageName
            }
        }
        return packageName
    }

    /**
     * 最近任务的包名，没有时为空字符串
     */
    @JvmStatic
    fun getLollipopRecentTask(context: Context): String {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return manager.appTasks.firstOrNull()?.taskInfo?.baseIntent?.component?.packageName ?: ""
    }

    /**
     * 正在运行的进程
     */
    @JvmStatic
    fun getRunningAppProcessesInfo(context: Context): List<ActivityManager.RunningAppProcessInfo> {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return manager.runningAppProcesses ?: emptyList()
    }
}
