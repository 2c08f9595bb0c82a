package com.brireto.yiting.market

import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.brireto.yiting.market.ui.main.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @After
    fun close() = AppDriver.closeAll()

    @Test
    fun startReachesHomeWhichListsAndOpensLaunchableApps() {
        AppDriver.installApp("com.example.words", "英语单词")
        val home = AppDriver.startToHome()
        assertTrue(home is MainActivity)

        val list = home.findViewById<RecyclerView>(R.id.recycler_view_apps)
        AppDriver.texts(home)
        val names = AppDriver.rows(list).map { it.findViewById<TextView>(R.id.tv_apk_name).text.toString() }
        assertEquals(listOf("应用中心", "登录", "英语单词"), names)

        AppDriver.rows(list)[2].performClick()
        assertEquals("com.example.words", shadowOf(home).nextStartedActivity.component?.packageName)
    }
}
