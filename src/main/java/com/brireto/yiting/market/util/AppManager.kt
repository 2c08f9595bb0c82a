/*
 * Keeps a process-wide stack of activities so callers can look one up, finish the newest or one by
 * class, or close all on exit. Entries get in only through addActivity and leave only through the
 * finish methods. The stack sits in the companion and is created on first add.
 */
package com.brireto.yiting.market.util

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import java.util.Stack

class AppManager {

    // 创建静态AppManager实例，只有一个实例
    companion object {
        /**
         * The getter checks this twice: once without the lock as a fast path, and again inside the
         * lock so two threads racing past the first check create only one manager.
         */
        private var INSTANCE: AppManager? = null
        private var activityStack: Stack<Activity>? = null
        val instance: AppManager
            get() {
                if (INSTANCE == null) {
                    // synchronized修饰的代码块需要同步的操作
                    synchronized(AppManager::class.java) {
                        if (INSTANCE == null) {
                            INSTANCE = AppManager()
                        }
                    }
                }
                return INSTANCE!!
            }
    }

    /**
     * 添加Activity到堆栈
     */
    fun addActivity(activity: Activity) {
        if (activityStack == null) {
            activityStack = Stack()
        }
        // Duplicates are not checked, so adding the same activity twice leaves two entries.
        activityStack!!.add(activity)
    }

    /**
     * 获取指定的Activity
     *
     * @param cls Activity的Class
     * @return 指定Class的Activity，堆栈中没有则返回null
     */
    fun getActivity(cls: Class<*>): Activity? {
        // Stack iterates from the bottom, so the oldest activity of exactly this class wins;
        // subclasses do not match.
        if (activityStack != null) for (activity in activityStack!!) {
            if (activity.javaClass == cls) {
                return activity
            }
        }
        return null
    }

    /**
     * 获取当前Activity（堆栈中最后一个压入的）
     */
    fun currentActivity(): Activity? {
        if (activityStack == null || activityStack!!.empty()) {
            return null
        }
        return activityStack!!.lastElement()
    }

    /**
     * 结束当前Activity（堆栈中最后一个压入的）
     */
    fun finishActivity() {
        // When the stack is null or empty, nothing happens.
        val activity = currentActivity()
        finishActivity(activity)
    }

    /**
     * 结束指定的Activity
     */
    fun finishActivity(activity: Activity?) {
        if (activity != null) {
            // Removes only the first matching entry, and finish() is skipped if the activity is
            // already finishing.
            activityStack?.remove(activity)
            if (!activity.isFinishing) {
                activity.finish()
            }
        }
    }

    /**
     * 结束指定类名的Activity
     */
    fun finishActivity(cls: Class<*>) {
        activityStack?.let {
            val iterator = it.iterator()
            while (iterator.hasNext()) {
                val activity = iterator.next()
                if (activity.javaClass == cls) {
                    iterator.remove()
                    if (!activity.isFinishing) {
                        activity.finish()
                    }
                    // Only the earliest-added instance of the class is finished; later instances
                    // stay on the stack.
                    break
                }
            }
        }
    }

    /**
     * 结束所有Activity
     */
    private fun finishAllActivity() {
        activityStack?.let {
            if (it.size > 0) {
                val iterator = it.iterator()
                while (iterator.hasNext()) {
                    iterator.next().finish()
                    iterator.remove()
                }
                it.clear()
            }
        }

    }

    /**
     * 退出应用程序
     */
    fun exitApp(context: Context) {
        // Any exception from finishing or from the system call is printed and swallowed, so the
        // caller cannot tell whether the exit worked.
        try {
            finishAllActivity()
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            activityManager.killBackgroundProcesses(context.packageName)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


}
