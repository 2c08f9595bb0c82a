/*
 * Hosts the app center screen, where a tab layout and ViewPager are set up by the view model and a
 * header above them switches between a search box and a title. Searches are sent out as a
 * StringBusState with key "searchApp" that carries the current text of the search field. That
 * message is sent when the search icon is tapped, or when the field's text becomes empty. The
 * header shows the search box on page 0 and the title on every other page.
 */
package com.brireto.yiting.market.ui.appcenter.view

import android.support.v4.view.ViewPager
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.FrameLayout

import com.brireto.yiting.market.R
import com.brireto.yiting.market.base.activity.BaseMVVMActivity
import com.brireto.yiting.market.bus.StringBusState
import com.brireto.yiting.market.bus.sendBusMsg
import com.brireto.yiting.market.ext.clickWithTrigger
import com.brireto.yiting.market.ext.getTextContent
import com.brireto.yiting.market.ui.appcenter.viewmodel.AppCenterViewModel

/**
 * 应用中心
 *
 */
class AppCenterActivity : BaseMVVMActivity<AppCenterViewModel>() {

    override fun getLayoutId(): Int {
        return R.layout.activity_app_center
    }

    override fun providerVMClass(): AppCenterViewModel {
        return AppCenterViewModel()
    }

    override fun initView() {

    }

    override fun initData() {
        super.initData()
        initTabView()
    }

    override fun initListener() {
        super.initListener()
        findViewById<FrameLayout>(R.id.fl_back).clickWithTrigger {
            finish()
        }

        findViewById<AppCompatImageView>(R.id.iv_search).clickWithTrigger {
            // Sends whatever the field holds at tap time, which may be an empty string.
            StringBusState("searchApp", getSearchKey()).sendBusMsg()
        }

        findViewById<AppCompatEditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Edits that leave text in the field send nothing. Deleting the last character
                // sends "searchApp" with an empty key, so clearing the box starts an empty search
                // without a tap on the icon.
                if (getSearchKey().isEmpty()) {
                    StringBusState("searchApp", getSearchKey()).sendBusMsg()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        findViewById<ViewPager>(R.id.view_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Only the first page searches. For example, selecting position 1 shows tv_title
                // and hides both fl_search and iv_search, and returning to position 0 reverses all
                // three.
                if (position != 0) {
                    findViewById<AppCompatTextView>(R.id.tv_title).visibility = View.VISIBLE
                    findViewById<FrameLayout>(R.id.fl_search).visibility = View.GONE
                    findViewById<AppCompatImageView>(R.id.iv_search).visibility = View.GONE
                } else {
                    findViewById<AppCompatTextView>(R.id.tv_title).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.fl_search).visibility = View.VISIBLE
                    findViewById<AppCompatImageView>(R.id.iv_search).visibility = View.VISIBLE
                }
            }

        })
    }

    private fun initTabView() {
        // When mViewModel is null, no tabs or pages are set up. Otherwise the view model gets this
        // activity plus the tab layout and pager to fill.
        mViewModel?.apply {
            initTabView(
                this@AppCenterActivity, findViewById(R.id.tab_layout), findViewById(R.id.view_pager)
            )
        }
    }

    private fun getSearchKey(): String {
        // Both search paths above read the key through this method, so they always see the field's
        // latest text.
        return findViewById<AppCompatEditText>(R.id.et_search).getTextContent()
    }

}
