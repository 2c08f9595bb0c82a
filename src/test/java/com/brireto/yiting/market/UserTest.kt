/*
 * Drives the user screens by typing into fields and tapping buttons, reading each outcome from the
 * toast that follows. The login test checks phone, password and the agreement box in that order
 * before any request is made. A refused login keeps the stored phone. A successful one stores the
 * phone, posts refreshAppList on the bus and moves on to UserInfoActivity. The user-info test
 * loads a user, validates phone, name, address and agreement in that order, saves a new city and
 * reads it back, then logs out. The last test drives H5Activity through its web client callbacks
 * and the back key.
 */
package com.brireto.yiting.market

import android.app.Activity
import android.arch.lifecycle.Observer
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import com.brireto.yiting.market.bus.LiveDataBus
import com.brireto.yiting.market.bus.StringBusState
import com.brireto.yiting.market.ui.h5.H5Activity
import com.brireto.yiting.market.ui.user.view.LoginActivity
import com.brireto.yiting.market.ui.user.view.UserInfoActivity
import com.brireto.yiting.market.util.PreferencesUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UserTest {
    @After
    fun close() = AppDriver.closeAll()

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Taps the view and returns the toast that it brought. */
    private fun Activity.tapForToast(id: Int): String {
        // Reset first so the wait can't be met by a toast from an earlier step.
        ShadowToast.reset()
        // tap() already waits one second first, so the app does not drop the click as too fast.
        AppDriver.tap(findViewById(id))
        AppDriver.waitUntil("a toast") { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun loginChecksPhonePasswordAndAgreementInOrderThenLogsIn() {
        val home = AppDriver.startToHome()
        AppDriver.texts(home)
        // Row 1 of the home list is the login entry, per the row order HomeTest checks.
        AppDriver.tap(AppDriver.rows(home.findViewById<RecyclerView>(R.id.recycler_view_apps))[1])
        val login = AppDriver.next<LoginActivity>()

        // Ten digits fail the phone check, while the 11-digit number below passes.
        login.type(R.id.et_phone, "1380013800")
        assertEquals("请输入正确的电话号码", login.tapForToast(R.id.btn_login))
        login.type(R.id.et_phone, "13800138000")
        assertEquals("请输入密码", login.tapForToast(R.id.btn_login))
        login.type(R.id.et_pwd, "wrong")
        // Phone and password now pass, so the missing agreement is the first problem reported.
        assertEquals("请先阅读并同意《益听伴读机隐私协议》", login.tapForToast(R.id.btn_login))
        login.findViewById<CheckBox>(R.id.cb_agreement).isChecked = true
        // All checks pass and the request is refused; the stored phone stays 13100100101, the same
        // value logout leaves at the end.
        assertEquals("手机号或密码错误", login.tapForToast(R.id.btn_login))
        assertEquals("13100100101", PreferencesUtils.mUserPhone)

        val messages = mutableListOf<Any?>()
        // Subscribed before the successful login so its bus post is captured.
        LiveDataBus.get().with("busKey").observeForever(Observer { messages.add(it) })
        login.type(R.id.et_pwd, "yiting2019")
        // On success the phone is stored, a refreshAppList message is posted, login finishes and
        // UserInfoActivity starts.
        assertEquals("登录成功！", login.tapForToast(R.id.btn_login))
        assertEquals("13800138000", PreferencesUtils.mUserPhone)
        assertEquals(StringBusState("refreshAppList"), messages.last())
        assertTrue(login.isFinishing)
        assertTrue(AppDriver.next<Activity>() is UserInfoActivity)
    }

    @Test
    fun userInfoFillsSavesAndLogsOut() {
        PreferencesUtils.mUserPhone = "13800138000"
        val info = AppDriver.open(UserInfoActivity::class.java)
        // The user data arrives in the background, so the test waits for the name field to be
        // filled before reading the form.
        AppDriver.waitUntil("the user") { info.findViewById<EditText>(R.id.et_name).text.isNotEmpty() }
        assertEquals("李明", info.findViewById<EditText>(R.id.et_name).text.toString())
        assertEquals(listOf("北京", "上海", "广州", "深圳"), info.findViewById<Spinner>(R.id.spinner_city).let { s ->
            (0 until s.adapter.count).map { s.adapter.getItem(it) }
        })
        assertEquals("上海", info.findViewById<Spinner>(R.id.spinner_city).selectedItem)
        assertEquals("五年级", info.findViewById<Spinner>(R.id.spinner_grade).selectedItem)

        // Each step fixes the field that just failed and clears the next one, showing the order:
        // phone, name, address, agreement.
        info.type(R.id.et_phone, "123")
        assertEquals("请输入正确的电话号码", info.tapForToast(R.id.btn_done))
        info.type(R.id.et_phone, "13800138000")
        info.type(R.id.et_name, "")
        assertEquals("请输入姓名", info.tapForToast(R.id.btn_done))
        info.type(R.id.et_name, "李华")
        info.type(R.id.et_address, "")
        assertEquals("请输入地址", info.tapForToast(R.id.btn_done))
        info.type(R.id.et_address, "广州市天河区")
        assertEquals("请先阅读并同意《益听伴读机隐私协议》", info.tapForToast(R.id.btn_done))
        info.findViewById<CheckBox>(R.id.cb_agreement).isChecked = true
        // Index 2 of the city list read above is 广州, which the reopened screen must show as
        // selected.
        info.findViewById<Spinner>(R.id.spinner_city).setSelection(2)
        AppDriver.texts(info)
        assertEquals("保存成功！", info.tapForToast(R.id.btn_done))
        assertTrue(info.isFinishing)

        val again = AppDriver.open(UserInfoActivity::class.java)
        // Waiting for the new name on a fresh screen shows that the save was kept and loaded back,
        // not just left in the old views.
        AppDriver.waitUntil("the saved user") { again.findViewById<EditText>(R.id.et_name).text.toString() == "李华" }
        assertEquals("广州", again.findViewById<Spinner>(R.id.spinner_city).selectedItem)

        // The agreement text opens H5Activity.
        AppDriver.tap(again.findViewById(R.id.tv_agreement))
        assertTrue(AppDriver.next<Activity>() is H5Activity)
        // tv_right logs out: the stored phone returns to 13100100101, LoginActivity starts and the
        // info screen finishes.
        AppDriver.tap(again.findViewById(R.id.tv_right))
        assertEquals("13100100101", PreferencesUtils.mUserPhone)
        assertTrue(AppDriver.next<Activity>() is LoginActivity)
        assertTrue(again.isFinishing)
    }

    @Test
    fun privacyPageLoadsShowsTitleAndProgressAndWalksBack() {
        val page = AppDriver.open(H5Activity::class.java)
        val web = page.findViewById<WebView>(R.id.web_view)
        // The page starts loading its fixed privacy address when the activity is created.
        assertEquals("https://www.app-vendor.example/index/index/privacy", shadowOf(web).lastLoadedUrl)
        val bar = page.findViewById<ProgressBar>(R.id.progress_bar)
        // Progress below 100 shows the bar; reaching 100 hides it.
        shadowOf(web).webChromeClient.onProgressChanged(web, 40)
        assertEquals(View.VISIBLE, bar.visibility)
        shadowOf(web).webChromeClient.onProgressChanged(web, 100)
        assertEquals(View.GONE, bar.visibility)
        // The page title the web client receives is copied into the screen's header.
        shadowOf(web).webChromeClient.onReceivedTitle(web, "隐私协议")
        assertEquals("隐私协议", page.findViewById<TextView>(R.id.tv_common_title).text.toString())

        // With history, the back key steps the WebView back once and keeps the page open; without
        // history, it finishes the activity.
        shadowOf(web).setCanGoBack(true)
        page.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertFalse(page.isFinishing)
        shadowOf(web).setCanGoBack(false)
        page.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(page.isFinishing)
    }
}
