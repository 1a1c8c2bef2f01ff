/*
 * Shows a paged list of gold or principal withdrawal records, chosen by the int "flag" intent
 * extra. initView reads the extra, sets the title, builds the adapter and a RefreshLayout with
 * this activity as its data listener, then starts a refresh. getData fetches the layout's current
 * page from FundsApi for the same type and returns the result or failure to the layout.
 */
package com.miritra.ui.user.gold

import android.widget.Toast

import com.miritra.R
import com.miritra.api.FundsApi
import com.miritra.base.BaseActivity
import com.miritra.base.expand.showToast
import com.miritra.base.network.ApiClient
import com.miritra.base.network.databean.RequestCallback
import com.miritra.base.widget.RefreshLayout
import com.miritra.base.widget.TitleBarView
import com.miritra.bean.WithdrawRecordData
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler

/**
 *金币、本金提现记录
 */
class WithdrawRecordActivity(private val layoutResId: Int = R.layout.activity_withdraw_record) : BaseActivity(), RefreshLayout.OnDataListener {

    /**
     * Read from the "flag" extra, where -1 means the extra was absent; 1 selects gold records and
     * 2 principal, and the value is also sent as the request's type.
     */
    var operateType = -1
    private var adapter: WithdrawRecordItemAdapter? = null
    private var refreshlayout: RefreshLayout<WithdrawRecordData.WithdrawalsEntityViewsBean>? = null

    override fun getLayoutResId(): Int {
        return layoutResId
    }

    override fun initView() {
        setLeftBack()
        operateType = intent.getIntExtra("flag", -1)
        findViewById<TitleBarView>(R.id.titleViewWithdrawRecord).titleCenterTxt!!.text = when (operateType) {
            1 -> "金币提现记录"
            2 -> "本金提现记录"
            else -> "falg为空"
        }
        // Only a toast; setup carries on and the request is still sent with type -1.
        if (operateType == -1) Toast.makeText(this, "operateType 为空", Toast.LENGTH_SHORT).show()

        adapter = WithdrawRecordItemAdapter(operateType,arrayListOf())
        refreshlayout = findViewById(R.id.askRefreshlayout)
        refreshlayout!!.init(adapter!!, this)
        refreshlayout!!.showDividerLine(1f)
        // Refresh comes last because getData dereferences refreshlayout with !!, so it must
        // already be assigned.
        refreshlayout!!.refresh()
        // Item clicks do nothing here
        adapter!!.setOnItemClickListener { _, _, _ ->

        }
    }

    override fun getData(action: Int) {
        val api = ApiClient.instance.retrofit.create(FundsApi::class.java)
        api.getFundsWithdrawHistory(operateType, refreshlayout!!.curPage)
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<WithdrawRecordData>(null) {
                    override fun success(data: WithdrawRecordData?) {
                        // A null body hands null records to the layout; action is passed back
                        // unchanged.
                        refreshlayout!!.notifySuccess(action, data?.withdrawalsEntityViews)
                    }

                    override fun failure(statusCode: String?, msg: String?) {
                        showToast(msg!!)
                        refreshlayout!!.notifyFail()
                    }
                })
    }


}
