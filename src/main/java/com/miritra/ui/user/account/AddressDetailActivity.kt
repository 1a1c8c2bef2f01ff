/*
 * Shows the user's saved delivery address without letting it be edited here. initView sets up the
 * back button and a title-bar action that opens BindAddressActivity for a result, then starts the
 * first fetch. getAddressDetail stores the response's addrView in bean, and refreshView copies
 * bean into four EnterView rows. When the edit screen returns RESULT_OK, the same fetch runs again
 * so the rows show the saved changes.
 */
package com.miritra.ui.user.account

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Toast
import com.miritra.R
import com.miritra.api.UserInfoApi
import com.miritra.base.BaseActivity
import com.miritra.base.network.ApiClient
import com.miritra.base.network.databean.RequestCallback
import com.miritra.base.widget.EnterView
import com.miritra.base.widget.TitleBarView
import com.miritra.bean.AddressDetailData
import com.miritra.util.UserInfoHelp
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler

/**
 * 查看地址详情
 */
class AddressDetailActivity(private val layoutResId: Int = R.layout.activity_address_detail) : BaseActivity() {
    /**
     * Holds the last loaded address. It is null until a fetch succeeds with a non-null addrView,
     * and refreshView does nothing while it is null.
     */
    private var bean: AddressDetailData.AddrViewBean? = null
    /**
     * Every constructor parameter has a default, so Kotlin also generates the no-argument
     * constructor the platform needs to create the activity, and that path always uses the default
     * layout.
     */
    override fun getLayoutResId(): Int {
        return layoutResId
    }

    override fun initView() {
        setLeftBack()
        findViewById<TitleBarView>(R.id.titleView).setTitleRightTxtWhiteBorder("修改地址", object : View.OnClickListener {
            override fun onClick(v: View) {
                // 456 is the request code for the edit screen; onActivityResult below checks only
                // resultCode.
                startActivityForResult(Intent(this@AddressDetailActivity, BindAddressActivity::class.java), 456)
            }
        })
        // Runs on every initView, so the rows are filled as soon as the response arrives.
        getAddressDetail()
    }

    @SuppressLint("SetTextI18n")
    private fun refreshView() {
        bean ?: return
        // bean is a mutable property, so smart casts do not apply; the !! calls depend on the null
        // check just above.
        findViewById<EnterView>(R.id.evUserName).setInfoBlack(bean!!.person)
        findViewById<EnterView>(R.id.evPhone).setInfoBlack(bean!!.mobile)
        // Province, city and area names are joined with no separator, for example "A" + "B" + "C"
        // gives "ABC".
        findViewById<EnterView>(R.id.evArea).setInfoBlack(bean!!.prName + bean!!.ciName + bean!!.arName)
        findViewById<EnterView>(R.id.evAddressDetail).setInfoBlack(bean!!.addr)
    }


    private fun getAddressDetail() {
        // bindUntilEvent disposes the request when the activity is destroyed, so success never
        // touches views of a finished screen.
        ApiClient.instance.retrofit
                .create(UserInfoApi::class.java)
                .getAddressDetail(UserInfoHelp.getUserInfo().addrId)
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<AddressDetailData>(this@AddressDetailActivity) {
                    override fun success(data: AddressDetailData?) {
                        // If data or its addrView is null, bean becomes null and refreshView
                        // returns early, so the rows keep whatever text they already had.
                        bean = data?.addrView
                        refreshView()
                    }

                    override fun failure(statusCode: String?, msg: String?) {
                        Toast.makeText(this@AddressDetailActivity, msg!!, Toast.LENGTH_SHORT).show()
                    }

                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // BindAddressActivity calls setResult(RESULT_OK) only after a save succeeds, so cancelled
        // edits do not trigger a reload.
        if (Activity.RESULT_OK == resultCode) {
            getAddressDetail()
        }
    }
}
