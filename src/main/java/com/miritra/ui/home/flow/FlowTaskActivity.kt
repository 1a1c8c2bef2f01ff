/*
 * Shows claimable flow tasks in a paged list and the user's accounts in a horizontal row above it,
 * and lets the user claim a task for the selected account. RefreshLayout calls getData to fetch
 * each task page, and onResume reloads both lists. Selecting an account stores its index in
 * accountAdapter, and the claim button reads that account's id. After a successful claim the row
 * is removed and the task's detail screen opens. The header button asks the server whether another
 * account may be added before it opens the add-account screen.
 */
package com.miritra.ui.home.flow

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.miritra.R
import com.miritra.api.OrderApi
import com.miritra.api.UserInfoApi
import com.miritra.base.BaseActivity
import com.miritra.base.expand.showToast
import com.miritra.base.network.ApiClient
import com.miritra.base.network.databean.RequestCallback
import com.miritra.base.widget.RefreshLayout
import com.miritra.base.widget.TitleBarView
import com.miritra.bean.FlowData
import com.miritra.bean.TaobaoAccountData
import com.miritra.tool.ExampleUrlUtil
import com.miritra.ui.user.account.AddTaobaoAccountActivity
import com.miritra.util.DialogUtils
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler

import kotlinx.android.synthetic.main.activity_flow_task.*

import com.miritra.ui.task.flow.MyFlowTaskStartDetailActivity

/**
 * 流量任务主页面
 */
class FlowTaskActivity(private val layoutResId: Int = R.layout.activity_flow_task) : BaseActivity(), RefreshLayout.OnDataListener {
    override fun getLayoutResId(): Int = layoutResId

    /**
     * These three are null until initView assigns them, and later code dereferences them with !!,
     * so initView must run before any click, callback or onResume touches them.
     */
    private var accountAdapter: FlowAccountAdapter? = null
    private var flowRefreshlayout: RefreshLayout<FlowData.FlowEntitySubViewsBean>? = null
    internal var flowAdapter: FlowItemAdapter? = null
    override fun initView() {
        setLeftBack()
        val titleView: TitleBarView = findViewById(R.id.titleView)
        // The right title button opens the entry that ExampleUrlUtil looks up under the key
        // "flowTaskHelp".
        titleView.setTitleRightTxt("任务帮助", View.OnClickListener {
            ExampleUrlUtil.getData(this@FlowTaskActivity, "flowTaskHelp")
        })
        accountAdapter = FlowAccountAdapter(arrayListOf())
        rvFlowAccount.adapter = accountAdapter
        rvFlowAccount.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        accountAdapter!!.setOnItemClickListener { _, _, position ->
            flowRefreshlayout!!.refresh()
            accountAdapter!!.curPosition = position
            accountAdapter!!.notifyDataSetChanged()
        }
        flowAdapter = FlowItemAdapter(arrayListOf())
        flowRefreshlayout = findViewById(R.id.flowRefreshlayout)
        flowRefreshlayout!!.init(flowAdapter!!, this)
        flowRefreshlayout!!.showDividerLine(10f)
        flowRefreshlayout!!.statusView!!.setEmptyText("暂无合适该账号的任务,请稍后再看!")
        // Only taps on llGet inside a task row are handled; any other child view id is ignored.
        flowAdapter!!.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.llGet){
                // Both ids are checked before the request is sent. If there is no current account,
                // or the tapped row has a null or empty id, a toast is shown and nothing is sent.
                // This check is what makes the !! on the next call hold.
                var accountId = accountAdapter!!.curAccount?.id
                val taskId = flowAdapter!!.getItem(position)?.id
                if (accountId.isNullOrEmpty() || taskId.isNullOrEmpty()){
                    showToast("任务或账号ID不存在")
                    return@setOnItemChildClickListener
                }
                receiveFlowTask(taskId, accountId!!, position)

            }
        }
    }

    /**
     * Dispatches by view id. Only btnAddTaobaoAccount is handled here.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.btnAddTaobaoAccount -> {  //添加淘宝账号
                getValidateTaobaoAccount()
            }
        }
    }


    /**
     * 领取流量任务
     */
    private fun receiveFlowTask(tid: String?, acountId: String, position: Int) {
        // Sends the task id and account id. bindUntilEvent disposes the subscription on DESTROY,
        // so neither callback runs after the activity is destroyed.
        ApiClient.instance.retrofit.create(OrderApi::class.java)
                .receiveFlowTask(tid,acountId).compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<Any?>(this) {
                    override fun success(data: Any?) {
                        // Drops the claimed row at the position captured at click time, unless a
                        // reload has put another row there, then opens its detail screen with the
                        // task ID under the "id" extra.
                        if (flowAdapter!!.getItem(position)?.id == tid) flowAdapter!!.remove(position)
                        showToast("领取成功")
                        startActivity(Intent(this@FlowTaskActivity, MyFlowTaskStartDetailActivity ::class.java)
                                .putExtra("id", tid))
                    }
                    // On failure the list is left as it was and the server message is shown in an
                    // error dialog.
                    override fun failure(statusCode: String?,  msg: String?) {
                        showErrorTipDialog(msg)
                    }
                })
    }

    /**
     * @param action 刷新的动作
     */
    override fun getData(action: Int) {
        // Requests the page held in flowRefreshlayout.curPage. The list is handed back together
        // with the same action value, so the layout can tell which request has finished.
        ApiClient.instance.retrofit.create(OrderApi::class.java)
                .getFlowList(flowRefreshlayout!!.curPage).compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<FlowData>(null) {
                    override fun success(data: FlowData?) {
                        flowRefreshlayout!!.notifySuccess(action, data?.flowEntitySubViews)

                    }

                    // Still calls notifySuccess, with a null list, so the layout receives an
                    // answer for this action even after the toast.
                    override fun failure(statusCode: String?, msg: String?) {
                        showToast(msg)
                        flowRefreshlayout!!.notifySuccess(action, null)
                    }
                })
    }


    /**
     * 获取账号列表
     */
    private fun getAccountList() {
        ApiClient.instance.retrofit.create(UserInfoApi::class.java)
                .getTaobaoAccountList("1").compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<TaobaoAccountData>(null) {
                    override fun success(data: TaobaoAccountData?) {
                        // Replaces the whole account row with the server's list. A null response
                        // passes null through to the adapter.
                        accountAdapter!!.setNewData(data?.taobaoAcountViews)

                    }

                    override fun failure(statusCode: String?, msg: String?) {
                        showToast(msg)

                    }
                })
    }

    /**
     * 检验是否可添加淘宝账号
     */
    private fun getValidateTaobaoAccount() {
        ApiClient.instance.retrofit.create(UserInfoApi::class.java).getValidateTaobaoAccount().compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<Any?>(this) {
                    // Any success response opens the add-account screen; its data is not read.
                    override fun success(data: Any?) {
                        startActivity(Intent(this@FlowTaskActivity, AddTaobaoAccountActivity ::class.java))
                    }
                    override fun failure(statusCode: String?,  msg: String?) {
                        // Status "201" shows the message only as a toast. Any other status, such
                        // as "500", shows it in a dialog whose only button is 确定.
                        if (statusCode != "201"){
                            DialogUtils.showDialog(this@FlowTaskActivity, false, "温馨提示", msg, "", "确定", null)
                        }else{
                            showToast(msg)
                        }
                    }
                })
    }
    override fun onResume() {
        super.onResume()
        // Runs each time the screen comes back to the front, including after claiming a task or
        // adding an account, so the task and account lists are fetched again. The account list
        // is fetched only here, on the first start too.
        flowRefreshlayout!!.refresh()
        getAccountList()
    }
}
