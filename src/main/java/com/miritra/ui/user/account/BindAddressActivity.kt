/*
 * Lets the user create or edit their delivery address in one form. initView reads the cached user
 * info, and when it already has an addrId, it fetches that address to fill the text fields and the
 * province/city/area selection. The region is chosen in AddressBottomDialog, which reports back
 * through onAddressSelect. commit checks the fields in a fixed order, then calls addAddress when
 * there is no addrId and updateAddress otherwise. On success it sets RESULT_OK and finishes, which
 * makes AddressDetailActivity reload.
 */
package com.miritra.ui.user.account

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.miritra.R
import com.miritra.api.UserInfoApi
import com.miritra.base.BaseActivity
import com.miritra.base.expand.showToast
import com.miritra.base.network.ApiClient
import com.miritra.base.network.databean.RequestCallback
import com.miritra.base.widget.AddressBottomDialog
import com.miritra.bean.AddressData
import com.miritra.bean.AddressDetailData
import com.miritra.bean.UserInfoBean
import com.miritra.util.UserInfoHelp
import com.ruffian.library.widget.REditText
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler

/**
 * 绑定地址
 */
class BindAddressActivity(private val layoutResId: Int = R.layout.activity_bind_address) : BaseActivity()
        , AddressBottomDialog.OnCompleteListener {
    /**
     * The existing address, used only to prefill the form; it stays null in create mode or when
     * the fetch fails.
     */
    private var bean: AddressDetailData.AddrViewBean? = null
    /**
     * Snapshot taken in initView. Its addrId decides both whether a detail fetch runs and whether
     * commit creates or updates.
     */
    private var userInfo: UserInfoBean? = null
    /**
     * Current region selection. commit requires province and city, while area may stay null; in
     * that case its name and id are sent as null.
     */
    var province: AddressData.CateViewsBean? = null
    var city: AddressData.CateViewsBean? = null
    var area: AddressData.CateViewsBean? = null
    override fun getLayoutResId(): Int {
        return layoutResId
    }

    override fun initView() {
        userInfo = UserInfoHelp.getUserInfo()
        setLeftBack()
        // A null userInfo or a null or empty addrId means there is nothing to load, so the form
        // starts blank.
        if (!userInfo?.addrId.isNullOrEmpty()) {
            getAddressDetail()
        }
    }


    fun onClick(view: View) {
        when (view.id) {
            R.id.tvArea -> {
                // The activity is passed as the listener, so the choice comes back through
                // onAddressSelect. The current ids are passed in, or null where nothing has been
                // chosen yet.
                val dialog = AddressBottomDialog(this, this, province?.id, city?.id, area?.id)
                dialog.show()
            }
            R.id.btCommit -> {
                commit()
            }
        }
    }

    /**
     * 刷新界面
     */
    @SuppressLint("SetTextI18n")
    private fun refreshView() {
        // The label is written only when both province and city are set. For example, province "P"
        // and city "C" with no area give "P\nC\n", leaving the third line empty.
        if (province != null && city != null) {
            findViewById<TextView>(R.id.tvArea).text = province?.name + "\n" + city?.name + "\n" + (area?.name ?: "")
        }
        // Text fields are prefilled only after a detail fetch has stored bean.
        if (bean != null) {
            findViewById<REditText>(R.id.etUserName).setText(bean!!.person)
            findViewById<REditText>(R.id.etPhone).setText(bean!!.mobile)
            findViewById<REditText>(R.id.etAddressDetail).setText(bean!!.addr)
        }
    }

    /**
     * 提交
     */
    private fun commit() {
        val userName = findViewById<REditText>(R.id.etUserName).text.toString()
        val userPhone = findViewById<REditText>(R.id.etPhone).text.toString()
        val addressDetail = findViewById<REditText>(R.id.etAddressDetail).text.toString()
        // Checks stop at the first failure and show one toast: name, then phone, then region, then
        // detail.
        if (userName.isEmpty()) {
            showToast("请输入收货人姓名")
            return
        }
        if (userPhone.isEmpty()) {
            showToast("请输入收货人电话")
            return
        }
        // area is not checked, so a selection without an area can still be submitted.
        if (province == null || city == null) {
            showToast("请选择省市区")
            return
        }
        if (addressDetail.isEmpty()) {
            showToast("请输入详细地址")
            return
        }
        // No addrId means the user has no address yet, so a new one is created.
        if (userInfo?.addrId.isNullOrEmpty()) {
            ApiClient.instance.retrofit
                    .create(UserInfoApi::class.java)
                    .addAddress(userName, userPhone, province?.name, province?.id, city?.name, city?.id, area?.name, area?.id, addressDetail)
                    .compose(NetworkScheduler.compose())
                    .bindUntilEvent(this, ActivityEvent.DESTROY)
                    .subscribe(object : RequestCallback<Any>(this@BindAddressActivity) {
                        override fun success(data: Any?) {
                            // The result is set before finish so the caller's onActivityResult
                            // sees RESULT_OK.
                            setResult(Activity.RESULT_OK)
                            // Only the create path calls UserInfoHelp.updateUserInfo; the update
                            // path keeps the addrId it already has.
                            UserInfoHelp.updateUserInfo()
                            this@BindAddressActivity.showToast("绑定成功")
                            finish()
                        }

                        override fun failure(statusCode: String?, msg: String?) {
                            Toast.makeText(this@BindAddressActivity, msg!!, Toast.LENGTH_SHORT).show()
                        }

                    })
        } else {
            ApiClient.instance.retrofit
                    .create(UserInfoApi::class.java)
                    .updateAddress(userInfo?.addrId, userName, userPhone, province?.name, province?.id, city?.name, city?.id, area?.name, area?.id, addressDetail)
                    .compose(NetworkScheduler.compose())
                    .bindUntilEvent(this, ActivityEvent.DESTROY)
                    .subscribe(object : RequestCallback<Any>(this@BindAddressActivity) {
                        override fun success(data: Any?) {
                            setResult(Activity.RESULT_OK)
                            this@BindAddressActivity.showToast("修改成功")
                            finish()
                        }

                        override fun failure(statusCode: String?, msg: String?) {
                            Toast.makeText(this@BindAddressActivity, msg!!, Toast.LENGTH_SHORT).show()
                        }

                    })
        }


    }


    /**
     * Called by AddressBottomDialog with the user's choice. All three values are stored exactly as
     * given, so null province or city makes commit ask for a region again.
     */
    override fun onAddressSelect(province: AddressData.CateViewsBean?, city: AddressData.CateViewsBean?, area: AddressData.CateViewsBean?) {
        this.province = province
        this.city = city
        this.area = area
        if (province != null && city != null) {
            findViewById<TextView>(R.id.tvArea).text = province.name + "\n" + city.name + "\n" + (area?.name ?: "")
        }
    }

    /**
     * Called only from initView, and only when addrId is present.
     */
    private fun getAddressDetail() {
        ApiClient.instance.retrofit
                .create(UserInfoApi::class.java)
                .getAddressDetail(userInfo?.addrId)
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<AddressDetailData>(this@BindAddressActivity) {
                    override fun success(data: AddressDetailData?) {
                        bean = data?.addrView
                        // Rebuilds the selection from the saved names and ids so the dialog opens
                        // on them and an unchanged commit resends the same region. Without an
                        // address the selection stays empty, so commit asks for a region.
                        if (bean != null) {
                            province = AddressData.CateViewsBean(bean?.prName, bean?.prRid)
                            city = AddressData.CateViewsBean(bean?.ciName, bean?.ciRid)
                            area = AddressData.CateViewsBean(bean?.arName, bean?.arRid)
                        }
                        // refreshView runs even when bean is null, so a response without an
                        // address leaves the fields empty.
                        refreshView()
                    }

                    override fun failure(statusCode: String?, msg: String?) {
                        Toast.makeText(this@BindAddressActivity, msg!!, Toast.LENGTH_SHORT).show()
                    }

                })
    }
}
