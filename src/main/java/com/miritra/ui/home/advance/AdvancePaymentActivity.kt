/*
 * Runs the advance-payment task screen: a horizontal account picker above a paged task list.
 * onResume refreshes the list and reloads the accounts; the RefreshLayout then calls getData with
 * its current page and gets the reply back through notifySuccess. Tapping an account marks it
 * selected and refreshes the list. A task's get button sends that task's id with the selected
 * account's id to claim it, and opens the task's detail screen on success. Adding an account first
 * asks the server whether one may be added.
 */
package com.miritra.ui.home.advance

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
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
import com.miritra.bean.AdvancePaymentData
import com.miritra.bean.TaobaoAccountData
import com.miritra.tool.ExampleUrlUtil
import com.miritra.ui.task.payment.MyPaymentTaskDetailActivity
import com.miritra.ui.user.account.AddTaobaoAccountActivity
import com.miritra.util.DialogUtils
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler

/**
 * Describe:垫款界面
 */
class AdvancePaymentActivity(private val layoutResId:Int= R.layout.activity_advance_payment): BaseActivity(), RefreshLayout.OnDataListener {

    /**
     * Both adapters and the refresh layout stay null until initView assigns them, and all later
     * code dereferences them with !!, so initView has to run before onResume or any callback.
     */
    private var accountAdapter: AdvancePaymentAccountAdapter? = null
    var advanceAdapter: AdvancePaymentItemAdapter?=null
    private var advanceRefreshlayout: RefreshLayout<AdvancePaymentData.PayEntitySubViewsBean>?=null

    /**
     * The only constructor parameter has a default, so Kotlin also emits a no-argument
     * constructor, which is the one the system uses; layoutResId is then the advance-payment
     * layout.
     */
    override fun getLayoutResId() = layoutResId

    override fun initView() {
        setLeftBack()

        findViewById<TitleBarView>(R.id.titleViewAdvancePayment).setTitleRightTxt("任务帮助", View.OnClickListener {
            ExampleUrlUtil.getData(this@AdvancePaymentActivity, "payTaskHelp")
        })

        //账号列表
        accountAdapter=AdvancePaymentAccountAdapter(mutableListOf())
        findViewById<RecyclerView>(R.id.rvAdvanceAccount).adapter=accountAdapter
        findViewById<RecyclerView>(R.id.rvAdvanceAccount).layoutManager= LinearLayoutManager(this,RecyclerView.HORIZONTAL,false)

        // The list is refreshed before the selection moves; the highlight changes only after
        // curPosition is set and every row is rebound.
        accountAdapter!!.setOnItemClickListener { _, _, position ->
            advanceRefreshlayout!!.refresh()
            accountAdapter!!.curPosition=position
            accountAdapter!!.notifyDataSetChanged()
        }

        advanceAdapter= AdvancePaymentItemAdapter(mutableListOf())
        advanceRefreshlayout=findViewById(R.id.advanceRefreshlayout)
        advanceRefreshlayout!!.init(advanceAdapter!!,this)
        advanceRefreshlayout!!.showDividerLine(10.0f)
        advanceRefreshlayout!!.statusView!!.setEmptyText("暂无合适该账号的任务,请稍后再看!")

        // Only taps on llGet count, because the item adapter registers that view for child clicks.
        // A missing or empty id on either side stops with a toast instead of a request, for
        // example when no account has loaded yet and getCurAccount returns null.
        advanceAdapter!!.setOnItemChildClickListener { _, view, position ->
            if (view.id==R.id.llGet){
                val userID=accountAdapter!!.getCurAccount()?.id
                val taskID=advanceAdapter!!.getItem(position)?.id

                if (userID.isNullOrEmpty()||taskID.isNullOrEmpty()){
                    showToast("任务或账号ID不存在")
                }else{
                    receivePaymentTask(taskID,userID,position)
                }
            }
        }
    }

    fun onClick(view: View) {
        when(view.id){
            R.id.tvAddAdvance->{
                // The add-account screen opens only if this check succeeds.
                getValidateTaobaoAccount()
            }
        }
    }

    /**
     * On success the row at the tapped position is dropped, unless a reload has put another row
     * there, and the task's detail screen opens with taskID.
     */
    private fun receivePaymentTask(taskID:String,accountID:String,position:Int){
        // bindUntilEvent drops the subscription at DESTROY, so neither callback runs on a
        // destroyed activity.
        ApiClient.instance.retrofit.create(OrderApi::class.java)
                .receiveAdvancePaymentTask(taskID,accountID)
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<Any>(this) {
                    override fun success(data: Any?) {
                        if (advanceAdapter!!.getItem(position)?.id == taskID) advanceAdapter!!.remove(position)
                        showToast("领取成功")
                        startActivity(Intent(this@AdvancePaymentActivity,MyPaymentTaskDetailActivity::class.java).putExtra("id",taskID))
                    }

                    override fun failure(statusCode: String?, msg: String?) {
                        showErrorTipDialog(msg)
                    }
                })
    }

    /**
     * curPage is read when the request is built, and action goes back unchanged to notifySuccess
     * together with the result.
     */
    override fun getData(action: Int) {
        ApiClient.instance.retrofit.create(OrderApi::class.java)
                .getAdvancePaymentList(advanceRefreshlayout!!.curPage)
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<AdvancePaymentData>(null) {
                    override fun success(data: AdvancePaymentData?) {
                        // A null reply or a null list field is handed on as null.
                        advanceRefreshlayout!!.notifySuccess(action,data?.payEntitySubViews)
                    }

                    override fun failure(statusCode: String?, msg: String?) {
                        showToast(msg)
                        // After a toast of the message, a failure ends the load the same way as an
                        // empty reply.
                        advanceRefreshlayout!!.notifySuccess(action,null)
                    }
                })
    }

    private fun getAccountList(){
        ApiClient.instance.retrofit.create(UserInfoApi::class.java)
                .getTaobaoAccountList("1")
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<TaobaoAccountData>(null) {
                    override fun success(data: TaobaoAccountData?) {
                        // curPosition is not reset here, so the same index stays selected after a
                        // reload; if the new list is shorter, getCurAccount finds no item and
                        // returns null.
                        accountAdapter!!.setNewData(data?.taobaoAcountViews)
                    }

                    override fun failure(statusCode: String?, msg: String?) {
                        showToast(msg)
                    }
                })
    }


    private fun getValidateTaobaoAccount(){
        ApiClient.instance.retrofit.create(UserInfoApi::class.java)
                .getValidateTaobaoAccount()
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<Any>(this) {
                    override fun success(data: Any?) {
                        startActivity(Intent(this@AdvancePaymentActivity,AddTaobaoAccountActivity::class.java))
                    }

                    override fun failure(statusCode: String?, msg: String?) {
                        // Status 201 only shows a toast; any other code, null included, shows a
                        // dialog with the server message.
                        if (statusCode!="201"){
                            DialogUtils.showDialog(this@AdvancePaymentActivity, false,
                                    "温馨提示", msg, "", "确定", null)
                        }else{
                            showToast(msg)
                        }
                    }
                })
    }


    /**
     * Reloads the task and account lists every time the screen returns to the front, for example
     * after the detail or add-account screen. The account list is fetched only here, on the first
     * start too.
     */
    override fun onResume() {
        super.onResume()

        // Both requests run asynchronously, so a task tap can arrive before the accounts have
        // loaded and then ends at the empty-id toast.
        advanceRefreshlayout!!.refresh()
        getAccountList()
    }
}
