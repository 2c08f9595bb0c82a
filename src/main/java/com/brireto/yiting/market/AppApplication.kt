/*
 * Application entry that stores the process-wide instance for static access, sets up
 * PreferencesUtils and Bugly crash reporting at startup, and frees Glide's in-memory image cache
 * when the system reports memory pressure.
 */
package com.brireto.yiting.market

import android.app.Application
import android.content.ComponentCallbacks2
import com.bumptech.glide.Glide
import com.brireto.yiting.market.util.PreferencesUtils
import com.tencent.bugly.Bugly

class AppApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        mApp = this

        PreferencesUtils.init(this)
        initBugly()

    }

    private fun initBugly() {
        Bugly.init(this, "YOUR_BUGLY_APP_ID", false)
    }

    companion object {
        /**
         * Assigned only in onCreate; calling instance() before that throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var mApp: AppApplication

        fun instance(): AppApplication {
            return mApp
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        Glide.get(this).clearMemory()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            Glide.get(this).clearMemory()
        }
        Glide.get(this).trimMemory(level)
    }

}
