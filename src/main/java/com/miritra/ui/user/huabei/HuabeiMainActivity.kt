/*
 * Shows a list from getHuaBeiAccountList inside a RefreshLayout and opens HuabeiDetailActivity for
 * a tapped row. initView builds an empty adapter and hands it to the layout with this activity as
 * its OnDataListener, then starts a refresh. getData loads the list and reports back through
 * notifySuccess or notifyFail, passing on the same action it received. A detail screen that
 * finishes with RESULT_OK makes the list refresh again.
 */
package com.miritra.ui.user.huabei

import android.app.Activity
import android.content.Intent
import com.miritra.R
import com.miritra.api.UserInfoApi
import com.miritra.base.BaseActivity
import com.miritra.base.expand.showToast
import com.miritra.base.network.ApiClient
import com.miritra.base.network.databean.RequestCallback
import com.miritra.base.widget.RefreshLayout
import com.miritra.bean.HuabeiData
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler

class HuabeiMainActivity(private val layoutResId: Int=R.layout.activity_huabei_main) : BaseActivity(),RefreshLayout.OnDataListener {
    override fun getLayoutResId(): Int =layoutResId

    private var huaBeiAdapter: HuabeiItemAdapter? = null
    private var refreshlayout: RefreshLayout<HuabeiData.WithdrawAccountViewsBean>? = null

    /**
     * Request code shared by the detail launch and onActivityResult, so only that screen's results
     * can trigger a reload.
     */
    private val REQUEST_DETAIL_CODE=0X1D4

    override fun initView() {
        setLeftBack()
        huaBeiAdapter = HuabeiItemAdapter(arrayListOf())
        refreshlayout = findViewById(R.id.askRefreshlayout)
        refreshlayout!!.init(huaBeiAdapter!!, this)
        refreshlayout!!.showDividerLine(1f)
        refreshlayout!!.refresh()
        huaBeiAdapter!!.setOnItemClickListener { _, _, i ->
            val item = huaBeiAdapter!!.getItem(i)
            // The row is looked up by position at tap time; if getItem gives null, both extras are
            // sent as null.
            startActivityForResult(Intent(this,HuabeiDetailActivity::class.java).putExtra("accountName",item?.accountName)
                .putExtra("id",item?.id), REQUEST_DETAIL_CODE)
        }
    }

    override fun getData(action: Int) {
        // No page number is sent, and action is kept only to be handed back to the layout.
        // bindUntilEvent ends the subscription on DESTROY, so neither callback runs after the
        // activity is destroyed.
        ApiClient.instance.retrofit.create(UserInfoApi::class.java).getHuaBeiAccountList("2")
            .compose(NetworkScheduler.compose())
            .bindUntilEvent(this,ActivityEvent.DESTROY)
            .subscribe(object : RequestCallback<HuabeiData>(null) {
                override fun success(data: HuabeiData?) {
                    refreshlayout!!.notifySuccess(action,data?.withdrawAccountViews)
                }

                override fun failure(statusCode: String?, msg: String?) {
                    showToast(msg!!)
                    refreshlayout!!.notifyFail()
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both checks must pass, so a detail screen that is cancelled leaves the list unchanged.
        if(REQUEST_DETAIL_CODE==requestCode&&Activity.RESULT_OK==resultCode){
            refreshlayout!!.refresh()
        }
    }
}
