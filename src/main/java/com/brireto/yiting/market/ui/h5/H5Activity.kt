/*
 * Shows a fixed web page in a WebView with a progress bar and a title taken from the page.
 * initView configures the WebView settings and chrome client, and initData loads the page. The
 * hardware back key and the back icon both go through goBack, which steps back through the WebView
 * history before closing the activity. The WebView is destroyed with the activity.
 */
package com.brireto.yiting.market.ui.h5

import android.content.pm.ApplicationInfo
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import com.brireto.yiting.market.R
import com.brireto.yiting.market.base.activity.BaseMVVMActivity
import com.brireto.yiting.market.ext.clickWithTrigger
import kotlinx.android.synthetic.main.activity_h5.*

class H5Activity : BaseMVVMActivity<H5ViewModel>() {
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed here by returning true, so the activity only closes when goBack finds
        // no page history left.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_h5
    }

    override fun onDestroy() {
        super.onDestroy()
        web_view.destroy()
    }

    override fun initView() {
        initWebSetting()
        initWebChromeClient()
    }

    override fun initData() {
        super.initData()
        web_view.loadUrl("https://www.app-vendor.example/index/index/privacy")
    }

    override fun initListener() {
        super.initListener()
        iv_back.clickWithTrigger {
            goBack()
        }
    }

    private fun goBack() {
        // For example, after following one link from the loaded page, the first back press returns
        // to it and the second finishes.
        if (web_view.canGoBack()) {
            web_view.goBack()
        } else {
            finish()
        }
    }

    private fun initWebSetting() {
        val settings = web_view.settings
        // 设置与Js交互的权限
        settings.javaScriptEnabled = true
        //support zoom
        settings.setSupportZoom(false)
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        //this turns off the on-screen zoom control.
        settings.setDisplayZoomControls(false)
        // 设置初始加载的视图布局（为默认模式的虚拟宽度）
        settings.loadWithOverviewMode = true
        //If true the WebView will enable support for JavaScript window objects to be
        //opened automatically by a script (window.open())
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.allowFileAccess = false
        settings.builtInZoomControls = true
        //Support meta tag "viewport"
        settings.useWideViewPort = true
        settings.setSupportMultipleWindows(true)

        // 设置webView缓存
        settings.setAppCacheEnabled(false)
        settings.domStorageEnabled = true
        settings.setGeolocationEnabled(true)
        settings.setAppCacheMaxSize(Long.MAX_VALUE)
        // allow remote debugging of the web content in debuggable builds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The debuggable flag comes from the app's manifest, so release builds keep remote
            // debugging off; the call needs API 19.
            WebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        }
        settings.pluginState = WebSettings.PluginState.ON_DEMAND

        // Every load goes to the network instead of any cached copy.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE

        // do not load http content into https pages
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Pages over HTTPS will not load any HTTP subresources; the setting exists from API
            // 21.
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
    }

    private fun initWebChromeClient() {
        web_view.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                progress_bar.progress = newProgress
                // The bar hides only at 100, and any lower value from a later navigation shows it
                // again.
                progress_bar.visibility = if (newProgress == 100) View.GONE else View.VISIBLE
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // A null title leaves the header text empty.
                tv_common_title.text = title
            }
        }
    }


}
