/*
 * Builds a profile setup screen where the user enters phone, name and address and picks a city and
 * grade from two spinners. Loading runs in a fixed order: initData calls loadData, which asks the
 * view model for the city and grade lists. When that state arrives, both spinners are filled and
 * only then is the stored user info requested, so saved names can be matched against filled lists.
 * Validated fields and the chosen ids are then passed to saveUserInfo, and a save state closes the
 * screen.
 */
package com.brireto.yiting.market.ui.user.view

import android.content.Intent
import android.view.View
import android.widget.AdapterView

import com.brireto.yiting.market.R
import com.brireto.yiting.market.adapter.StringArrayAdapter
import com.brireto.yiting.market.base.activity.BaseMVVMActivity
import com.brireto.yiting.market.base.viewmodel.ErrorState
import com.brireto.yiting.market.base.viewmodel.LoadedState
import com.brireto.yiting.market.base.viewmodel.LoadingState
import com.brireto.yiting.market.base.viewmodel.State
import com.brireto.yiting.market.common.Constant
import com.brireto.yiting.market.ext.clickWithTrigger
import com.brireto.yiting.market.ext.getTextContent
import com.brireto.yiting.market.ext.hideSoftInput
import com.brireto.yiting.market.ext.isMobile
import com.brireto.yiting.market.ext.toast
import com.brireto.yiting.market.ui.h5.H5Activity
import com.brireto.yiting.market.ui.user.model.CityGradeBean
import com.brireto.yiting.market.ui.user.model.UserInfoBean
import com.brireto.yiting.market.ui.user.viewmodel.UserViewModel
import com.brireto.yiting.market.util.PreferencesUtils

import kotlinx.android.synthetic.main.activity_user_info.*

class UserInfoActivity : BaseMVVMActivity<UserViewModel>() {
    // Set from spinner selections or from matching user info; they stay null until one of these
    // happens.
    private var mCityId: String? = null
    private var mCityName: String? = null
    private var mGradeId: String? = null
    private var mGradeName: String? = null

    // Filled in the same order as the spinner adapters, so a spinner position is also an index
    // into these lists.
    private val mCityDataList = mutableListOf<CityGradeBean.CityInfo>()
    private val mGradeDataList = mutableListOf<CityGradeBean.GradeInfo>()

    // Read from the input field on every access, so validation and saving always see the current
    // text.
    private val mPhone: String
        get() = et_phone.getTextContent()
    private val mName: String
        get() = et_name.getTextContent()
    private val mAddress: String
        get() = et_address.getTextContent()

    override fun onDestroy() {
        super.onDestroy()

        hideSoftInput()
    }

    override fun providerVMClass(): UserViewModel = UserViewModel()

    override fun getLayoutId(): Int = R.layout.activity_user_info

    override fun initView() {
        tv_common_title.text = "设置个人信息"

        tv_right.visibility = View.VISIBLE
    }

    override fun initData() {
        super.initData()

        loadData()
    }

    override fun initListener() {
        super.initListener()

        fl_back.clickWithTrigger {
            hideSoftInput()

            finish()
        }

        tv_right.clickWithTrigger {
            // Reset the stored phone before going back to the login screen
            PreferencesUtils.mUserPhone = Constant.DEFAULT_USER_PHONE

            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)

            finish()
        }

        spinner_city.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The position indexes mCityDataList directly, which relies on the adapter being
                // built from the same area_list order.
                mCityId = mCityDataList[position].code.toString()
            }
        }

        spinner_grade.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                mGradeId = mGradeDataList[position].grade_id.toString()
            }
        }

        tv_agreement.clickWithTrigger {
            val intent = Intent(this, H5Activity::class.java)
            startActivity(intent)
        }

        btn_done.clickWithTrigger {
            // Checks run top to bottom and only the first failing one shows a message; saving
            // happens only when every check passes.
            when {
                !mPhone.isMobile() -> toast("请输入正确的电话号码")
                mName.isEmpty() -> toast("请输入姓名")
                mAddress.isEmpty() -> toast("请输入地址")
                !cb_agreement.isChecked -> toast("请先阅读并同意《益听伴读机隐私协议》")
                else -> saveUserInfo()
            }
        }
    }

    override fun loadData() {
        super.loadData()

        getCityGradeData()
    }

    override fun startObserve() {
        super.startObserve()

        // Each state from the view model drives one step of the loading and save flow; a
        // UserInfoState with a null bean is ignored.
        handleObserve(mViewModel?.mUserState, this) { it: State ->
            when (it) {
                is LoadingState -> showLoading(it.resId)
                is LoadedState -> dismissLoading()
                is ErrorState -> toast(it.errorMsg)
                is UserViewModel.CityGradeDataState -> handleCityGradeData(it.cityGradeBean)
                is UserViewModel.UserInfoState -> it.userInfoBean?.let { bean -> handleUserInfoData(bean) }
                is UserViewModel.SaveUserInfoState -> {
                    toast("保存成功！")
                    finish()
                }
            }
        }
    }

    private fun getCityGradeData() {
        mViewModel?.getCityGradeData()
    }

    private fun getUserInfo() {
        mViewModel?.getUserInfo()
    }

    private fun saveUserInfo() {
        // Ids still null because no spinner item was chosen are sent as empty strings.
        mViewModel?.saveUserInfo(mPhone, mName, mAddress, mCityId ?: "", mGradeId ?: "")
    }

    private fun handleCityGradeData(cityGradeBean: CityGradeBean) {
        setCitySpinnerData(cityGradeBean)
        setGradeSpinnerData(cityGradeBean)

        // Requested here rather than in loadData so the spinner lists already exist when
        // handleUserInfoData looks up names.
        getUserInfo()
    }

    private fun setCitySpinnerData(cityGradeBean: CityGradeBean) {
        // The data list and the adapter's name array both come from area_list, keeping position i
        // the same city in both.
        mCityDataList.addAll(cityGradeBean.area_list)

        val cityNameList = cityGradeBean.area_list.map { it.name }.toTypedArray()

        val adapter = StringArrayAdapter(this, cityNameList)
        spinner_city.adapter = adapter
    }

    private fun setGradeSpinnerData(cityGradeBean: CityGradeBean) {
        mGradeDataList.addAll(cityGradeBean.grade_list)

        val gradeNameList = cityGradeBean.grade_list.map { it.grade_name }.toTypedArray()

        val adapter = StringArrayAdapter(this, gradeNameList)
        spinner_grade.adapter = adapter
    }

    private fun handleUserInfoData(userInfoBean: UserInfoBean) {
        // A missing phone from the server falls back to the stored phone in preferences.
        et_phone.setText(userInfoBean.iphone ?: PreferencesUtils.mUserPhone)
        et_name.setText(userInfoBean.name)
        et_address.setText(userInfoBean.address)

        // Cities are matched by display name. For a known name at index 2, mCityId takes that
        // entry's code and the spinner moves to position 2.
        if (userInfoBean.area_name != null) {
            val result = mCityDataList.firstOrNull { it.name == userInfoBean.area_name }
            // A name that is not in the list keeps the current selection and its id.
            mCityId = result?.code?.toString() ?: mCityId

            // With no match, result is null, indexOf returns -1 and the spinner keeps its current
            // selection.
            val indexOf = mCityDataList.indexOf(result)
            if (indexOf != -1) spinner_city.setSelection(indexOf)
        }

        if (userInfoBean.grade_name != null) {
            val result = mGradeDataList.firstOrNull { it.grade_name == userInfoBean.grade_name }
            // As with cities, an unmatched grade name leaves mGradeId unchanged.
            mGradeId = result?.grade_id?.toString() ?: mGradeId

            val indexOf = mGradeDataList.indexOf(result)
            if (indexOf != -1) spinner_grade.setSelection(indexOf)
        }
    }
}
