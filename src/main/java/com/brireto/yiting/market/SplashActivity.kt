/*
 * Splash screen that shows the version, asks for storage read and write permission, then fades the
 * root layout in over two seconds and opens MainActivity when the fade ends. The fade starts
 * whether permission is granted or denied, so the answer never blocks startup. The animation
 * listener is the only route to MainActivity, which is why onDestroy detaches it before
 * cancelling.
 */
package com.brireto.yiting.market

import android.Manifest
import android.content.Intent
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.RelativeLayout
import android.widget.TextView
import com.brireto.yiting.market.base.activity.BaseActivity
import com.brireto.yiting.market.ext.hideVirtualKey
import com.brireto.yiting.market.ui.main.view.MainActivity
import com.yanzhenjie.permission.AndPermission

class SplashActivity : BaseActivity() {
    /**
     * NONE mode skips locking, since only main-thread lifecycle methods touch it; the fade runs
     * from 30% to full opacity.
     */
    private val mAlphaAnimation: AlphaAnimation by lazy(LazyThreadSafetyMode.NONE) { AlphaAnimation(0.3f, 1.0f) }


    override fun getLayoutId(): Int {
        return R.layout.activity_start
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling fires onAnimationEnd, which must not open MainActivity from a closed splash.
        mAlphaAnimation.setAnimationListener(null)
        mAlphaAnimation.cancel()
    }

    override fun initView() {
        initToolBar()
    }

    override fun initData() {
        val tvVersion = findViewById<TextView>(R.id.tv_version)
        tvVersion.text = "1.0.0"
        // Runs before checkPermission so the duration and listener are already set when either
        // permission callback starts the fade.
        initAnimation()
        checkPermission()
    }

    override fun initListener() {
    }

    private fun initToolBar() {
        //隐藏底部虚拟按键
        hideVirtualKey()
        val decorView = window.decorView
        // Hides the navigation keys again whenever the system UI visibility changes, such as after
        // a swipe reveals them.
        decorView.setOnSystemUiVisibilityChangeListener {
            hideVirtualKey()
        }
    }
    private fun initAnimation() {

        mAlphaAnimation.duration = 2000L

        mAlphaAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                val intent = Intent(this@SplashActivity, MainActivity::class.java)
                startActivity(intent)
                // Finishing removes the splash from the back stack, so Back from MainActivity does
                // not return here.
                finish()
            }

            override fun onAnimationStart(animation: Animation) {

            }
        })
    }

    /**
     * 申请存储读写权限，无论是否授予都开始启动动画
     */
    private fun checkPermission() {
        val permissionList = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        AndPermission.with(this)
            .runtime()
            .permission(permissionList)
            .onGranted {

                findViewById<RelativeLayout>(R.id.splash_root).startAnimation(mAlphaAnimation)
            }
            .onDenied {
                findViewById<RelativeLayout>(R.id.splash_root).startAnimation(mAlphaAnimation)
            }.start()
    }
}
