/*
 * Runs a claim loop for flow tasks or for advance-payment tasks as messages on this Handler. A
 * start method clears isStop and posts a list fetch, and the fetched page is stored and consumed
 * from the front, one claim request per message. A failed claim posts the next claim, a success
 * posts nothing, and an empty list falls back to a delayed refetch. removeAllMsg halts either
 * loop.
 */
package com.miritra.ui.home.autoorder

import android.os.Handler
import android.os.Message
import android.text.TextUtils
import com.miritra.api.OrderApi
import com.miritra.base.BaseActivity
import com.miritra.base.expand.showToast
import com.miritra.base.network.ApiClient
import com.miritra.base.network.databean.RequestCallback
import com.miritra.bean.AdvancePaymentData
import com.miritra.bean.FlowData
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler
import java.lang.ref.WeakReference

/**
 * Drives auto-claiming as a message loop on the looper of the thread that built it. A list fetch
 * feeds claims, an empty or failed list retries after DELAY_TIME, and isStop gates every step.
 */
class AutoOrderHandler constructor(baseActivity: BaseActivity,selectAccountId:String) :
    Handler() {

    private var baseActivity: BaseActivity? = null

    private val selectAccountId = selectAccountId

    /**
     * handleMessage dispatches on these codes and removeAllMsg cancels each by value, so they must
     * stay distinct and a new one needs its own removeMessages call.
     */
    private var GET_FLOW_LIST_FLAG = 0 //流量任务列表
    private val RECEIVE_FLOW_TASK_FLAG = 1 //领取流量任务

    private val GET_PAYMENT_LIST_FLAG = 3 //代付任务列表
    private val RECEIVE_PAYMENT_TASK_FLAG = 4 //领取代付任务

    // 重试间隔(毫秒)
    private val DELAY_TIME = 4000L


    /**
     * handleMessage checks this before dispatch, and the !! in each request below relies on that
     * check.
     */
    private val weakActivity = WeakReference(baseActivity)

    // 流量任务列表
    var flowEntitySubViews: ArrayList<FlowData.FlowEntitySubViewsBean>? = null
    // 代付任务列表
    var payEntitySubViews: ArrayList<AdvancePaymentData.PayEntitySubViewsBean>? = null

    /**
     * Starts true, so messages are ignored until a start method runs.
     */
    var isStop = true

    init {
        this.baseActivity = baseActivity
    }
    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        // Drops follow-up messages posted by requests that finish after removeAllMsg.
        if (isStop){
            return
        }
        if (weakActivity.get() == null) {
            return
        }
        if (msg.what == GET_FLOW_LIST_FLAG) {
            // 流量任务列表
            getFlowList()
        } else if (msg.what == RECEIVE_FLOW_TASK_FLAG) {
            // 领取流量任务
            receiveFlowTask()
        } else if (msg.what == GET_PAYMENT_LIST_FLAG) {
            // 获取代付任务列表
            getPaymentTaskList()
        } else if (msg.what == RECEIVE_PAYMENT_TASK_FLAG) {
            // 领取代付任务
            receivePaymentTask()
        }
    }

    // 获取流量任务列表
    private fun getFlowList() {
        // Fetches page 1 with 50 entries. bindUntilEvent disposes the subscription on the
        // activity's DESTROY event, so no callback posts after that.
        ApiClient.instance.retrofit.create(OrderApi::class.java)
            .getFlowList(1, 50).compose(NetworkScheduler.compose())
            .bindUntilEvent(weakActivity.get()!!, ActivityEvent.DESTROY)
            .subscribe(object : RequestCallback<FlowData>(null) {
                override fun success(data: FlowData?) {
                    // Either branch posts exactly one message, which keeps the loop going.
                    data!!.flowEntitySubViews.let {
                        if (it.isNullOrEmpty()) {
                            // 4秒后重新获取列表
                            sendEmptyMessageDelayed(GET_FLOW_LIST_FLAG, DELAY_TIME)
                            return
                        } else {
                            flowEntitySubViews = it
                            sendEmptyMessage(RECEIVE_FLOW_TASK_FLAG)
                        }
                    }
                }
                override fun failure(statusCode: String?, msg: String?) {
                    // 4秒后重新获取列表
                    sendEmptyMessageDelayed(GET_FLOW_LIST_FLAG, DELAY_TIME)
                }
            })
    }

    // 领取流量任务
    private fun receiveFlowTask() {
        // Also reached once every entry has been tried. For example, a page of 3 whose claims all
        // fail makes three claim requests, and then this branch refetches after 4000 ms.
        if (flowEntitySubViews.isNullOrEmpty()) {
            // 还没有获取到数据, 4秒后重新获取列表
            sendEmptyMessageDelayed(GET_FLOW_LIST_FLAG, DELAY_TIME)
            return
        }
        // The entry is removed before the request, so each entry is tried at most once per fetched
        // page.
        val data = flowEntitySubViews!![0]
        flowEntitySubViews!!.remove(data)
        ApiClient.instance.retrofit.create(OrderApi::class.java)
            .receiveFlowTask(data.id,selectAccountId).compose(NetworkScheduler.compose())
            .bindUntilEvent(weakActivity.get()!!, ActivityEvent.DESTROY)
            .subscribe(object : RequestCallback<Any>(null) {
                // No message follows, so the loop idles after one successful claim until a start
                // method runs again.
                override fun success(data: Any?) {
                    showMsgToast("领取成功")
                }

                override fun failure(statusCode: String?, msg: String?) {
                    showMsgToast(msg!!)
                    // Any other failure moves on to the next entry, while this exact text ends the
                    // loop with nothing queued. msg!! throws if no message is sent.
                    if (!TextUtils.equals(msg, "请先完成已接任务")) {
                        sendEmptyMessage(RECEIVE_FLOW_TASK_FLAG)
                    }
                }
            })

    }

    // 获取代付任务列表
    private fun getPaymentTaskList() {
        // Mirrors getFlowList, but stores into payEntitySubViews and uses the payment codes.
        ApiClient.instance.retrofit.create(OrderApi::class.java)
            .getAdvancePaymentList(1, 50).compose(NetworkScheduler.compose())
            .bindUntilEvent(weakActivity.get()!!, ActivityEvent.DESTROY)
            .subscribe(object : RequestCallback<AdvancePaymentData>(null) {
                override fun success(data: AdvancePaymentData?) {

                    data!!.payEntitySubViews.let {
                        if (it.isNullOrEmpty()) {
                            // 还没有获取到数据, 4秒后重新获取列表
                            sendEmptyMessageDelayed(GET_PAYMENT_LIST_FLAG, DELAY_TIME)
                        } else {
                            payEntitySubViews = it
                            sendEmptyMessage(RECEIVE_PAYMENT_TASK_FLAG)
                        }
                    }

                }

                override fun failure(statusCode: String?, msg: String?) {
                    // 4秒后重新获取列表
                    sendEmptyMessageDelayed(GET_PAYMENT_LIST_FLAG, DELAY_TIME)
                }
            })
    }

    // 领取代付任务
    private fun receivePaymentTask() {
        if (payEntitySubViews.isNullOrEmpty()) {
            // 还没有获取到数据, 4秒后重新获取列表
            sendEmptyMessageDelayed(GET_PAYMENT_LIST_FLAG, DELAY_TIME)
            return
        }
        val data = payEntitySubViews!![0]
        payEntitySubViews!!.remove(data)
        ApiClient.instance.retrofit.create(OrderApi::class.java)
            .receiveAdvancePaymentTask(data.id,selectAccountId).compose(NetworkScheduler.compose())
            .bindUntilEvent(weakActivity.get()!!, ActivityEvent.DESTROY)
            .subscribe(object : RequestCallback<Any>(null) {
                override fun success(data: Any?) {
                    showMsgToast("领取成功")
                }

                override fun failure(statusCode: String?, msg: String?) {
                    showMsgToast(msg!!)
                    if (!TextUtils.equals(msg, "请先完成已接任务")) {
                        sendEmptyMessage(RECEIVE_PAYMENT_TASK_FLAG)
                    }
                }
            })
    }

    /**
     * Both loops share isStop, so if both run, removeAllMsg stops both and neither can be stopped
     * alone.
     */
    fun startGetFlowList(){
        isStop = false
        sendEmptyMessage(GET_FLOW_LIST_FLAG)
    }

    fun startGetPaymentList(){
        isStop = false
        sendEmptyMessage(GET_PAYMENT_LIST_FLAG)
    }

    fun removeAllMsg(){
        // Set first so that an in-flight request, which removeMessages cannot cancel, has its
        // follow-up dropped in handleMessage.
        isStop = true
        removeMessages(GET_FLOW_LIST_FLAG)
        removeMessages(RECEIVE_FLOW_TASK_FLAG)
        removeMessages(GET_PAYMENT_LIST_FLAG)
        removeMessages(RECEIVE_PAYMENT_TASK_FLAG)
    }

    /**
     * Does nothing once the activity has been collected.
     */
    fun showMsgToast(msg:String){
        if (weakActivity.get() == null){
            return
        }
        weakActivity.get()!!.showToast(msg)
    }
}
