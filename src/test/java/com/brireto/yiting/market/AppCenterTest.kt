/*
 * Robolectric tests that drive the app center end to end. Each test sets up installed packages or
 * server data, opens AppCenterActivity, acts through AppDriver taps, bus messages or page
 * switches, and then waits for the affected list to settle. Lists are checked by the names in each
 * adapter's data. Effects beyond the screen are checked through started intents, dialogs, toasts,
 * bus messages and files in the download folder.
 */
package com.brireto.yiting.market

import android.app.Activity
import android.app.ProgressDialog
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.brireto.yiting.market.bus.LiveDataBus
import com.brireto.yiting.market.bus.StringBusState
import com.brireto.yiting.market.bus.sendBusMsg
import com.brireto.yiting.market.server.MarketServer
import com.brireto.yiting.market.ui.appcenter.view.AllAppFragment
import com.brireto.yiting.market.ui.appcenter.view.AppCenterActivity
import com.brireto.yiting.market.ui.appcenter.view.InstalledAppFragment
import com.brireto.yiting.market.ui.appcenter.view.UnInstallAppFragment
import com.brireto.yiting.market.ui.appcenter.model.AllAppInfoBean
import com.brireto.yiting.market.util.createParentPath
import com.brireto.yiting.market.ui.appcenter.model.InstalledAppInfoBean
import com.brireto.yiting.market.ui.detail.view.AppDetailActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1000dp")
class AppCenterTest {
    @After
    fun close() = AppDriver.closeAll()

    /**
     * Set by open and read by list, names and pullUp, so each test calls open before using them.
     */
    private lateinit var center: AppCenterActivity

    private fun open(): AppCenterActivity {
        center = AppDriver.open(AppCenterActivity::class.java)
        return center
    }

    /**
     * Takes the first attached fragment of type T and its common RecyclerView. first and view!!
     * throw if the fragment or its view is not there yet.
     */
    private inline fun <reified T : Fragment> list(): RecyclerView =
        center.supportFragmentManager.fragments.first { it is T }.view!!.findViewById(R.id.recycler_view_common)

    /**
     * Names come from the adapter's data, not from the rendered rows. Items are AllAppInfoBean or
     * are otherwise cast to InstalledAppInfoBean, which throws for any other type.
     */
    private fun names(list: RecyclerView): List<String> {
        AppDriver.texts(center)
        return (list.adapter as BaseQuickAdapter<*, *>).data.map {
            if (it is AllAppInfoBean) it.name else (it as InstalledAppInfoBean).name
        }
    }

    /**
     * Waits until the names equal expected in the same order, so extra, missing or reordered items
     * keep it waiting.
     */
    private fun waitForNames(list: RecyclerView, expected: List<String>) {
        AppDriver.waitUntil("rows $expected, not ${names(list)}") { names(list) == expected }
    }

    /**
     * Returns the first rendered row whose tv_name text equals name. Rows without tv_name are
     * passed over, and no match throws.
     */
    private fun row(list: RecyclerView, name: String): View =
        AppDriver.rows(list).first { it.findViewById<TextView>(R.id.tv_name)?.text == name }

    /**
     * Appends every later busKey value to the returned list, so messages.last() is the most recent
     * send.
     */
    private fun busMessages() = mutableListOf<Any?>().also { messages ->
        LiveDataBus.get().with("busKey").observeForever(Observer { messages.add(it) })
    }

    private val all = listOf("口算练习", "英语单词", "绘本故事", "古诗词", "护眼计时", "数独乐园")

    @Test
    fun tabsAndSearchKey() {
        open()
        val tabs = center.findViewById<TabLayout>(R.id.tab_layout)
        assertEquals(listOf("全部应用", "已安装", "卸载应用"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        val messages = busMessages()
        center.findViewById<EditText>(R.id.et_search).setText("古诗")
        // Tapping the icon posts a searchApp message with the typed text, and the all-apps list
        // narrows to 古诗词.
        AppDriver.tap(center.findViewById(R.id.iv_search))
        assertEquals(StringBusState("searchApp", "古诗"), messages.last())
        waitForNames(list<AllAppFragment>(), listOf("古诗词"))
        // Clearing the box posts an empty searchApp message without a tap, which brings all six
        // apps back.
        center.findViewById<EditText>(R.id.et_search).setText("")
        assertEquals(StringBusState("searchApp", ""), messages.last())
        waitForNames(list<AllAppFragment>(), all)

        // Page 2, the uninstall tab, replaces the search box and icon with a title. Back on page
        // 0, the icon returns.
        center.findViewById<ViewPager>(R.id.view_pager).currentItem = 2
        assertEquals(View.VISIBLE, center.findViewById<View>(R.id.tv_title).visibility)
        assertEquals(View.GONE, center.findViewById<View>(R.id.fl_search).visibility)
        assertEquals(View.GONE, center.findViewById<View>(R.id.iv_search).visibility)
        center.findViewById<ViewPager>(R.id.view_pager).currentItem = 0
        assertEquals(View.VISIBLE, center.findViewById<View>(R.id.iv_search).visibility)
    }

    @Test
    fun allAppsCategoriesAndDetails() {
        // An installed app is left out of the all-apps list, so five names remain.
        AppDriver.installApp("com.example.kousuan", "口算练习")
        open()
        val apps = list<AllAppFragment>()
        waitForNames(apps, all - "口算练习")
        val sorts = center.supportFragmentManager.fragments.first { it is AllAppFragment }.view!!
            .findViewById<RecyclerView>(R.id.recycler_view_sort)
        assertEquals(listOf("学习", "阅读", "工具", "游戏"), AppDriver.rows(sorts).map { (it as? TextView ?: it.findViewById<TextView>(R.id.tv_name)).text.toString() })
        val reading = AppDriver.rows(sorts)[1].findViewById<TextView>(R.id.tv_name)
        // Selecting the second category, 阅读, shows its two apps and marks the row selected.
        // Selecting it again clears the filter.
        AppDriver.tap(reading)
        waitForNames(apps, listOf("绘本故事", "古诗词"))
        assertTrue(AppDriver.rows(sorts)[1].findViewById<TextView>(R.id.tv_name).isSelected)
        AppDriver.tap(AppDriver.rows(sorts)[1].findViewById(R.id.tv_name))
        waitForNames(apps, all - "口算练习")

        // Opening a row starts details with the id and show type 1, both as string extras.
        AppDriver.tap(row(apps, "绘本故事"))
        val intent = shadowOf(center).nextStartedActivity
        assertEquals(AppDetailActivity::class.java.name, intent.component!!.className)
        assertEquals("3", intent.getStringExtra("appId"))
        assertEquals("1", intent.getStringExtra("appShowType"))
    }

    @Test
    fun allAppsPageTwentyAtATime() {
        // Builds 45 apps with ids 1 to 45, all in category 1, into a copy of the stub data. The
        // market.data property points at that copy before the server reloads.
        val data = JsonParser().parse(File("stubs/server/market-data.json").readText()).asJsonObject
        val apps = JsonArray()
        for (i in 1..45) apps.add(JsonObject().apply {
            addProperty("id", i); addProperty("name", "应用$i"); addProperty("introduction", "第${i}个")
            addProperty("version", "1.0"); addProperty("packname", "com.example.app$i"); addProperty("cate_id", 1)
            addProperty("icon", "icons/1.png"); add("pictures", JsonArray()); addProperty("apk", "apks/none.apk")
        })
        data.add("apps", apps)
        val file = File.createTempFile("market", ".json").apply { writeText(data.toString()); deleteOnExit() }
        System.setProperty("market.data", file.path)
        try {
            AppDriver.installApp("com.example.app3", "应用3")
            AppDriver.server().reload()
            open()
            val list = list<AllAppFragment>()
            // Pages carry 20 entries and installed app3 is dropped from the first page, so it
            // shows 19 rows.
            AppDriver.waitUntil("the first page") { list.adapter!!.itemCount == 19 }
            // a load-more that fails offline does not skip the page it asked for
            AppDriver.offline {
                // Reset first, so only a toast from this failed load can end the wait.
                ShadowToast.reset()
                pullUp(list)
                AppDriver.waitUntil("the failure") { ShadowToast.getTextOfLatestToast() != null }
            }
            // The retried page still brings entries 21 to 40, giving 39 rows, and the last page
            // adds 41 to 45, giving 44.
            for (expected in listOf(39, 44)) {
                pullUp(list)
                AppDriver.waitUntil("page to $expected") { list.adapter!!.itemCount == expected }
            }
            pullUp(list)
            // Pulls until a pull is no longer intercepted as a load-more drag; the count stays at
            // 44.
            AppDriver.waitUntil("the end") { !pullUp(list) }
            assertEquals(44, list.adapter!!.itemCount)
        } finally {
            // Restores the default data in finally, so a failure here does not change later tests.
            System.clearProperty("market.data")
            AppDriver.server().reload()
        }
    }

    /** Scrolls the list to its end and pulls up; tells whether the pull asked for more. */
    private fun pullUp(list: RecyclerView): Boolean {
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        AppDriver.texts(center)
        val layout = list.parent as SmartRefreshLayout
        val now = SystemClock.uptimeMillis()
        // A down at y 400 followed by a move to y 100 is a 300-pixel upward drag. Only the move
        // goes to onInterceptTouchEvent, and its answer is returned.
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100f, 400f, 0))
        return layout.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100f, 100f, 0))
    }

    @Test
    fun allAppsDownloadInstallAndDelete() {
        open()
        val apps = list<AllAppFragment>()
        waitForNames(apps, all)
        val apk = File(createParentPath(), "com.example.words.apk")

        // The first tap downloads: the determinate progress dialog closes at 100, and the file
        // matches the stub APK byte for byte. Since install permission is not yet granted, the
        // unknown-sources settings screen opens.
        AppDriver.tap(row(apps, "英语单词").findViewById(R.id.btn_wrapped))
        val progress = ShadowDialog.getShownDialogs().filterIsInstance<ProgressDialog>().first { !it.isIndeterminate }
        AppDriver.waitUntil("the download") { !progress.isShowing }
        assertEquals(100, progress.progress)
        assertTrue(apk.readBytes().contentEquals(File("stubs/server/files/apks/com.example.words.apk").readBytes()))
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(center).nextStartedActivity.action)

        // Once permission is granted, tapping again installs the saved file via ACTION_VIEW with
        // the APK mime type and the app's FileProvider authority. The row then leaves the list.
        shadowOf(center.packageManager).setCanRequestPackageInstalls(true)
        AppDriver.tap(row(apps, "英语单词").findViewById(R.id.btn_wrapped))
        val install = shadowOf(center).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("com.brireto.yiting.market.fileProvider", install.data!!.authority)
        waitForNames(apps, all - "英语单词")

        // Deleting 口算练习 while it has no APK leaves the 英语单词 file in place. Once its APK is
        // written, delete removes it and shows the toast 删除成功.
        AppDriver.tap(row(apps, "口算练习").findViewById(R.id.btn_delete))
        assertTrue(apk.exists())
        File(apk.parentFile, "com.example.kousuan.apk").writeText("apk")
        ShadowToast.reset()
        AppDriver.tap(row(apps, "口算练习").findViewById(R.id.btn_delete))
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        assertFalse(File(apk.parentFile, "com.example.kousuan.apk").exists())

        // before Android 8.0 the installer opens with no install permission to ask for
        shadowOf(center.packageManager).setCanRequestPackageInstalls(false)
        val eyecare = File(apk.parentFile, "com.example.eyecare.apk").apply { writeText("apk") }
        val sdk = Build.VERSION.SDK_INT
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 23)
        try {
            AppDriver.tap(row(apps, "护眼计时").findViewById(R.id.btn_wrapped))
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        assertEquals("file://$eyecare", shadowOf(center).nextStartedActivity.dataString)
    }

    @Test
    fun installFromDetailsInstallsTheAppLastOpened() {
        shadowOf(AppDriver.app.packageManager).setCanRequestPackageInstalls(true)
        open()
        val apps = list<AllAppFragment>()
        waitForNames(apps, all)
        AppDriver.tap(row(apps, "古诗词"))
        val detail = AppDriver.next<AppDetailActivity>()
        // Done closes the details screen, and the center later starts an install of the 古诗词 APK.
        AppDriver.tap(detail.findViewById(R.id.btn_done))
        assertTrue(detail.isFinishing)
        // peek leaves the intent queued, so the next line reads the same one.
        AppDriver.waitUntil("the install") { shadowOf(center).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        assertTrue(shadowOf(center).nextStartedActivity.data.toString().endsWith("com.example.poems.apk"))
    }

    @Test
    fun installedTabOpensAppsAndReloads() {
        AppDriver.installApp("com.example.kousuan", "口算练习")
        open()
        center.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        val installed = list<InstalledAppFragment>()
        waitForNames(installed, listOf("口算练习"))
        // The button reads 打开 and launches the package. Tapping the row instead opens details with
        // show type 2.
        assertEquals("打开", row(installed, "口算练习").findViewById<TextView>(R.id.btn_wrapped).text.toString())
        AppDriver.tap(row(installed, "口算练习").findViewById(R.id.btn_wrapped))
        assertEquals("com.example.kousuan", shadowOf(center).nextStartedActivity.component!!.packageName)
        AppDriver.tap(row(installed, "口算练习"))
        assertEquals("2", shadowOf(center).nextStartedActivity.getStringExtra("appShowType"))

        // A refreshAppList bus message reloads the tab and appends the newly installed app.
        AppDriver.installApp("com.example.eyecare", "护眼计时")
        StringBusState("refreshAppList").sendBusMsg()
        waitForNames(installed, listOf("口算练习", "护眼计时"))
    }

    @Test
    fun uninstallTabAsksToUninstallAndRemovesTheRow() {
        AppDriver.installApp("com.example.kousuan", "口算练习")
        AppDriver.installApp("com.example.sudoku", "数独乐园")
        open()
        center.findViewById<ViewPager>(R.id.view_pager).currentItem = 2
        val local = list<UnInstallAppFragment>()
        waitForNames(local, listOf("口算练习", "数独乐园"))
        // The button starts ACTION_DELETE for package:com.example.sudoku, and the row disappears
        // from the list.
        AppDriver.tap(row(local, "数独乐园").findViewById(R.id.btn_wrapped))
        val intent = shadowOf(center).nextStartedActivity
        assertEquals(Intent.ACTION_DELETE, intent.action)
        assertEquals("package:com.example.sudoku", intent.dataString)
        waitForNames(local, listOf("口算练习"))
        // An uninstallApp message must not start another delete. generateSequence drains every
        // queued intent until none is left, and the rows stay the same.
        StringBusState("uninstallApp").sendBusMsg()
        assertTrue(generateSequence { shadowOf(center).nextStartedActivity }.none { it.action == Intent.ACTION_DELETE })
        assertEquals(listOf("口算练习"), names(local))

        // Recording the delete intent did not remove the 数独乐园 package, so the refresh lists it
        // again beside the new 英语单词.
        AppDriver.installApp("com.example.words", "英语单词")
        StringBusState("refreshAppList").sendBusMsg()
        waitForNames(local, listOf("口算练习", "数独乐园", "英语单词"))
    }
}
