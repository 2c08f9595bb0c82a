/*
 * Pager adapter that builds one page per TabItemInfo, creating the fragment by reflection from its
 * class and taking the tab title from its string resource.
 */
package com.brireto.yiting.market.adapter

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.brireto.yiting.market.common.TabItemInfo

class AppCenterFragmentAdapter(val context: Context, fm: FragmentManager?
                               , private val tabItemInfoList: MutableList<TabItemInfo>)
    : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        // newInstance needs a public no-argument constructor; FragmentPagerAdapter calls this only
        // for pages its FragmentManager does not already hold.
        return tabItemInfoList[position].fragmentClass.newInstance() as Fragment

    }

    override fun getCount(): Int {
        return tabItemInfoList.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return context.getString(tabItemInfoList[position].nameResource)
    }
}
