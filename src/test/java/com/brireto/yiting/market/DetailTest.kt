/*
 * Opens AppDetailActivity for app id 3 with each show type and checks both what the screen shows
 * and what its single button does. Type 1 posts installApp on the bus and closes the screen. Type
 * 2 launches the installed package. Type 3 posts uninstallApp and keeps the screen open. A second
 * test follows the image path: the app's Glide module is in use and its URL loader is registered,
 * the icon arrives as a rounded bitmap, and the memory cache is capped at 10 MiB and emptied when
 * the application reports low memory.
 */
package com.brireto.yiting.market

import android.arch.lifecycle.Observer
import android.support.v4.graphics.drawable.RoundedBitmapDrawable
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.brireto.yiting.market.bus.LiveDataBus
import com.brireto.yiting.market.bus.StringBusState
import com.brireto.yiting.market.glide.CustomBaseGlideUrlLoader
import com.brireto.yiting.market.glide.GlideApp
import com.brireto.yiting.market.glide.GlideRequests
import com.brireto.yiting.market.ui.detail.view.AppDetailActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.load.resource.SimpleResource
import com.bumptech.glide.signature.ObjectKey
import com.chad.library.adapter.base.BaseQuickAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DetailTest {
    @After
    fun close() = AppDriver.closeAll()

    /**
     * open() returns only once the info block is visible, so callers read filled-in views rather
     * than the empty layout.
     */
    private fun open(showType: String) =
        AppDriver.open(AppDetailActivity::class.java, "appId" to "3", "appShowType" to showType).also { detail ->
            AppDriver.waitUntil("the details") { detail.findViewById<View>(R.id.cl_info).visibility == View.VISIBLE }
        }

    private fun AppDetailActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun detailsShowTheAppAndTheButtonFollowsTheShowType() {
        val messages = mutableListOf<Any?>()
        // Subscribed before the first tap so both bus posts are captured; messages.last() is
        // always the most recent one.
        LiveDataBus.get().with("busKey").observeForever(Observer { messages.add(it) })
        val install = open("1")
        assertEquals(listOf("绘本故事", "绘本故事", "精选中文绘本，配有朗读音频。", "安装"),
            listOf(R.id.tv_common_title, R.id.tv_app_name, R.id.tv_app_desc, R.id.btn_done).map { install.text(it) })
        val pictures = install.findViewById<RecyclerView>(R.id.recycler_view_picture).adapter as BaseQuickAdapter<*, *>
        // Only the part after /files/ is compared, so whatever host and folder prefix the URLs
        // carry is ignored.
        assertEquals(listOf("pictures/3-1.png", "pictures/3-2.png"), pictures.data.map { (it as String).substringAfter("/files/") })
        AppDriver.tap(install.findViewById(R.id.btn_done))
        assertEquals(StringBusState("installApp"), messages.last())
        // Tapping install both posts the message and finishes the detail screen.
        assertTrue(install.isFinishing)

        // Type 2 launches a package by name, so the package must be installed with a launcher
        // activity first; installApp registers com.example.picturebook.MainActivity for it.
        AppDriver.installApp("com.example.picturebook", "绘本故事")
        val openApp = open("2")
        assertEquals("打开", openApp.text(R.id.btn_done))
        AppDriver.tap(openApp.findViewById(R.id.btn_done))
        assertEquals("com.example.picturebook", shadowOf(openApp).nextStartedActivity.component!!.packageName)

        val uninstall = open("3")
        assertEquals("卸载", uninstall.text(R.id.btn_done))
        AppDriver.tap(uninstall.findViewById(R.id.btn_done))
        assertEquals(StringBusState("uninstallApp"), messages.last())
        // Unlike install, the uninstall tap leaves the detail screen open.
        assertFalse(uninstall.isFinishing)
    }

    @Test
    fun iconsComeThroughTheAppsGlideModuleWithRoundedCorners() {
        val detail = open("1")
        assertTrue(GlideApp.with(detail) is GlideRequests)
        val glide = Glide.get(detail)
        // Finding CustomBaseGlideUrlLoader among the loaders for a plain http string shows that
        // the module's registration took effect.
        assertTrue(glide.registry.getModelLoaders("http://host/icon.png").any { it is CustomBaseGlideUrlLoader })

        val icon = detail.findViewById<ImageView>(R.id.iv_app_icon)
        AppDriver.waitUntil("the icon") { icon.drawable is RoundedBitmapDrawable }
        val drawable = icon.drawable as RoundedBitmapDrawable
        // A delta of 0 requires the corner radius to be exactly 15.
        assertEquals(15f, drawable.cornerRadius, 0f)
        assertTrue(drawable.bitmap != null)

        // The memory cache is read from Glide's private memoryCache field by reflection, to check
        // its size and contents.
        val cache = Glide::class.java.getDeclaredField("memoryCache").apply { isAccessible = true }.get(glide) as LruResourceCache
        // 10L * 1024 * 1024 = 10485760 bytes.
        assertEquals(10L * 1024 * 1024, cache.maxSize)
        // An 8-byte entry makes the size nonzero, so the clearing caused by onLowMemory can be
        // seen.
        cache.put(ObjectKey("icon"), SimpleResource(ByteArray(8)))
        assertTrue(cache.currentSize > 0)
        AppDriver.app.onLowMemory()
        assertEquals(0L, cache.currentSize)
    }
}
