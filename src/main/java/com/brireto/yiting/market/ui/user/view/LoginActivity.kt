/*
 * Login screen that validates the phone number, password and agreement checkbox on the login
 * button and then hands them, plus a device description, to UserViewModel. It observes the view
 * model's user state to show or dismiss loading and toast errors. On a LoginState it stores the
 * phone, opens UserInfoActivity, closes itself and posts a "refreshAppList" bus message.
 */
package com.brireto.yiting.market.ui.user.view

import android.content.Intent
import android.os.Build
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatTextView
import android.widget.CheckBox
import android.widget.FrameLayout
import com.brireto.yiting.market.R
import com.brireto.yiting.market.base.activity.BaseMVVMActivity
import com.brireto.yiting.market.base.viewmodel.ErrorState
import com.brireto.yiting.market.base.viewmodel.LoadedState
import com.brireto.yiting.market.base.viewmodel.LoadingState
import com.brireto.yiting.market.bus.StringBusState
import com.brireto.yiting.market.bus.sendBusMsg
import com.brireto.yiting.market.ext.clickWithTrigger
import com.brireto.yiting.market.ext.hideSoftInput
import com.brireto.yiting.market.ext.isMobile
import com.brireto.yiting.market.ext.textContent
import com.brireto.yiting.market.ext.toast
import com.brireto.yiting.market.ui.h5.H5Activity
import com.brireto.yiting.market.ui.user.viewmodel.UserViewModel
import com.brireto.yiting.market.util.PreferencesUtils

class LoginActivity : BaseMVVMActivity<UserViewModel>() {

    /**
     * The getters read the input fields on every access, so the click handler and the success
     * handler both see the text current at that moment.
     */
    private val mPhone: String
        get() = findViewById<AppCompatEditText>(R.id.et_phone).textContent
    private val mPwd: String
        get() = findViewById<AppCompatEditText>(R.id.et_pwd).textContent

    override fun onDestroy() {
        super.onDestroy()
        //收起软键盘
        hideSoftInput()
    }

    override fun providerVMClass() = UserViewModel()

    override fun getLayoutId() = R.layout.activity_login

    override fun initView() {
        findViewById<AppCompatTextView>(R.id.tv_common_title).text = "登录"
    }

    override fun initData() {
        super.initData()
    }

    override fun initListener() {
        super.initListener()
        //返回
        findViewById<FrameLayout>(R.id.fl_back).clickWithTrigger {
            hideSoftInput()
            finish()
        }
        //用户协议跳转
        findViewById<AppCompatTextView>(R.id.tv_agreement).clickWithTrigger {
            startActivity(Intent(this, H5Activity::class.java))
        }
        //登入
        findViewById<AppCompatButton>(R.id.btn_login).clickWithTrigger {
            // The checks run in order (phone format, then a non-empty password, then the
            // checkbox); the first failure toasts and returns, so only one message shows and
            // login() runs only when all three pass.
            if (!mPhone.isMobile()) {
                toast("请输入正确的电话号码")
                return@clickWithTrigger
            } else if (mPwd.isEmpty()) {
                toast("请输入密码")
                return@clickWithTrigger
            } else if (!findViewById<CheckBox>(R.id.cb_agreement).isChecked) {
                toast("请先阅读并同意《益听伴读机隐私协议》")
                return@clickWithTrigger
            }
            login()
        }
    }

    override fun startObserve() {
        super.startObserve()
        // Only the four state types below are handled; any other state value falls through the
        // when and is ignored.
        handleObserve(mViewModel?.mUserState, this) { state ->
            when (state) {
                //等待中
                is LoadingState -> {
                    showLoading(state.resId)
                }
                //等待完毕
                is LoadedState -> {
                    dismissLoading()
                }
                //错误
                is ErrorState -> {
                    toast(state.errorMsg)
                }
                is UserViewModel.LoginState -> {
                    toast("登录成功！")
                    // Falls back to the typed phone when the response bean or its iphone field is
                    // null.
                    PreferencesUtils.mUserPhone = state.loginBean?.iphone ?: mPhone
                    //跳转用户信息页
                    startActivity(Intent(this, UserInfoActivity::class.java))
                    finish()
                    // finish() does not end this block, so the bus message is still sent after
                    // closing.
                    StringBusState("refreshAppList").sendBusMsg()
                }
            }
        }
    }

    /**
     * 登入
     */
    private fun login() {
        // Each field ends with a literal "{||}", e.g. release 10 gives
        // "Android版本:10{||}型号:…{||}厂商:…{||}", trailing separator included.
        val deviceInfo =
            "Android版本:${Build.VERSION.RELEASE}{||}型号:${Build.MODEL}{||}厂商:${Build.BRAND}{||}"
        mViewModel?.login(mPhone, mPwd, deviceInfo)
    }
}
