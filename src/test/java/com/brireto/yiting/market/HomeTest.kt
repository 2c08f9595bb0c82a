/*
 * Follows start-up from the launcher. The splash screen shows the version, asks for the two
 * storage permissions, and opens MainActivity even when they are denied; pressing back during its
 * fade keeps home from opening. The third test installs an extra launchable package before
 * reaching home. It then checks the row order, that rows open either that package or the app
 * center, and that the blocked list ends up in ACache as JSON and is used by
 * CacheDataManager.checkMonitorOpen.
 */
package com.brireto.yiting.market

import android.Manifest
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.brireto.yiting.market.ui.appcenter.view.AppCenterActivity
import com.brireto.yiting.market.ui.main.view.MainActivity
import com.brireto.yiting.market.util.ACache
import com.brireto.yiting.market.util.CacheDataManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowView
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @After
    fun close() = AppDriver.closeAll()

    @Test
    fun splashShowsTheVersionAsksForStorageAndOpensHomeEvenWhenDenied() {
        val splash = AppDriver.launch()
        assertTrue(splash is SplashActivity)
        assertEquals("1.0.0", splash.findViewById<TextView>(R.id.tv_version).text.toString())
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
            AppDriver.answerPermissions(false))
        assertTrue(AppDriver.next<android.app.Activity>() is MainActivity)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun backDuringTheFadeOpensNoHome() {
        // the fade then moves only as the screen is drawn
        ShadowView.setUseRealViewAnimations(true)
        // Real view animations are a global Robolectric setting, so finally switches them off
        // again whatever the block does.
        try {
            val splash = AppDriver.launch()
            AppDriver.answerPermissions(true)
            val root = splash.findViewById<View>(R.id.splash_root)
            AppDriver.waitUntil("the fade") { root.animation != null }
            // Drawing the decor view into a bitmap is what lets the fade begin, so hasStarted()
            // becomes true only after this call.
            AppDriver.screenshot(splash, File.createTempFile("splash", ".png").apply { deleteOnExit() })
            assertTrue(root.animation.hasStarted())
            // Back is pressed while the fade is still running; closeAll then destroys the splash
            // before the fade could end.
            splash.onBackPressed()
            AppDriver.closeAll()
        } finally {
            ShadowView.setUseRealViewAnimations(false)
        }
        // Drains every started intent; none of them may name MainActivity.
        val started = generateSequence { shadowOf(AppDriver.app).nextStartedActivity }.toList()
        assertTrue(started.none { it.component?.className == MainActivity::class.java.name })
    }

    @Test
    fun homeListsAndOpensLaunchableAppsAndLoadsTheBlockedList() {
        AppDriver.installApp("com.example.words", "英语单词")
        // Cleared so the check at the end uses the list loaded in this test.
        CacheDataManager.cacheData = null
        val home = AppDriver.startToHome()
        val list = home.findViewById<RecyclerView>(R.id.recycler_view_apps)
        // texts() lays the screen out at display size, so the RecyclerView creates its row views
        // before rows() reads them.
        AppDriver.texts(home)
        val names = AppDriver.rows(list).map { it.findViewById<TextView>(R.id.tv_apk_name).text.toString() }
        // Two fixed entries come first, then the package installed above.
        assertEquals(listOf("应用中心", "登录", "英语单词"), names)

        AppDriver.tap(AppDriver.rows(list)[2])
        assertEquals("com.example.words", shadowOf(home).nextStartedActivity.component?.packageName)
        // Row 0 opens the app center inside this app, which next() builds.
        AppDriver.tap(AppDriver.rows(list)[0])
        assertTrue(AppDriver.next<android.app.Activity>() is AppCenterActivity)

        AppDriver.waitUntil("the blocked list") { ACache.get(home).getAsString("monitorAppsCache") != null }
        // The cache holds the raw JSON array, one object per blocked package, keyed by apkname.
        assertEquals("[{\"apkname\":\"com.example.sudoku\"}]", ACache.get(home).getAsString("monitorAppsCache"))
        assertTrue(CacheDataManager.checkMonitorOpen(home, "com.example.sudoku"))
    }
}
