/*
 * Lets the user pick task types and one account, then switch automatic order taking on or off.
 * initView builds two two-column grids, starts network loads of the account list and of the config
 * value that decides whether auto-taking is allowed, and restores the task type selection from
 * stored JSON. A tvStart click checks the config, a selected task type and a selected account
 * before flipping flag between 0 and 1, and refreshButton then starts or stops an
 * AutoOrderHandler. onPause stores the task types and the chosen account id in spUtil, and
 * refreshView reads that id back once accounts arrive.
 */
package com.miritra.ui.home.autoorder

import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.widget.Toast

import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.miritra.App
import com.miritra.R
import com.miritra.api.CommonApi
import com.miritra.api.UserInfoApi
import com.miritra.base.BaseActivity
import com.miritra.base.expand.showToast
import com.miritra.base.network.ApiClient
import com.miritra.base.network.databean.RequestCallback
import com.miritra.bean.ConfigsData
import com.miritra.bean.TaobaoAccountBean
import com.miritra.bean.TaobaoAccountData
import com.miritra.bean.TaskTypeBean
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler
import kotlinx.android.synthetic.main.activity_auto_order.*

class AutoOrderActivity(private val layoutResId: Int = R.layout.activity_auto_order) : BaseActivity() {

    override fun getLayoutResId(): Int {
        return layoutResId
    }

    private var taskTypeAdapter: TaskTypeItemAdapter? = null
    private var orderAccountAdapter: OrderAccountItemAdapter? = null
    // starAutoOrder reads index 0 as the flow task and index 1 as the payment task, so the list
    // needs at least two entries in that order.
    private var taskTypeList: List<TaskTypeBean>? = null
    private var accountList: List<TaobaoAccountBean>? = null
    private var KEY_ORDER_JSON = "KEY_ORDER_JSON"
    private var KEY_ACCOUNT = "KEY_ACCOUNT"
    private var selectAccountId = ""
    // Set by getTipConfig: -1 means no config has loaded yet, 0 blocks starting, and any other
    // value allows it.
    private var isCanAutoOrder: Int = -1
    private var autoOrderHandler: AutoOrderHandler? = null

    override fun initView() {
        setLeftBack()
        //任务类型
        taskTypeAdapter = TaskTypeItemAdapter(ArrayList())
        rvTaskTypes.adapter = taskTypeAdapter
        rvTaskTypes.layoutManager = GridLayoutManager(this@AutoOrderActivity, 2)
        //接单账号
        orderAccountAdapter = OrderAccountItemAdapter(ArrayList())
        rvOrderAccount.adapter = orderAccountAdapter
        rvOrderAccount.layoutManager = GridLayoutManager(this@AutoOrderActivity, 2)
        refreshButton()
        addItemClickListener()
        getAccountList()
        getTipConfig("autoReviewTaskSwitch")
        // Holds the JSON that onPause wrote. An empty string means nothing was stored, so the two
        // default types are used, both unselected.
        val json = App.spUtil!![KEY_ORDER_JSON, ""] as String
        if (json.isNotEmpty()) {
            val gson = Gson()
            val listType: TypeToken<List<TaskTypeBean>> = object : TypeToken<List<TaskTypeBean>>() {}
            taskTypeList = gson.fromJson(json, listType.type)
        } else {
            taskTypeList = arrayListOf(TaskTypeBean("流量任务", false), TaskTypeBean("垫付任务", false))
        }
        taskTypeAdapter!!.setNewData(taskTypeList)
    }

    private fun addItemClickListener() {
        // Task types toggle on their own, so several can be selected at once. The selection is
        // locked while flag is 1, so it cannot change under a running handler.
        taskTypeAdapter!!.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, _, position ->
            if (flag == 1) {
                val toast: Toast = Toast.makeText(this@AutoOrderActivity, " 请先取消接单", Toast.LENGTH_SHORT)
                toast.show()
                return@OnItemClickListener
            }
            val item: TaskTypeBean? = taskTypeAdapter!!.getItem(position)
            item!!.selected = !item.selected
            taskTypeAdapter!!.notifyDataSetChanged()
        }
        orderAccountAdapter!!.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, _, position ->
            if (flag == 1) {
                val toast: Toast = Toast.makeText(this@AutoOrderActivity, " 请先取消接单", Toast.LENGTH_SHORT)
                toast.show()
                return@OnItemClickListener
            }
            // Account choice is single-select: every account is cleared first, so the tapped item
            // always flips to selected. Tapping the already-selected account keeps it selected.
            for (taobaoAccountBean in accountList!!) {
                taobaoAccountBean.isAutoSelect = false
            }
            val item: TaobaoAccountBean? = orderAccountAdapter!!.getItem(position)
            selectAccountId = item!!.id.toString()
            item.run {
                isAutoSelect = !item.isAutoSelect
            }
            orderAccountAdapter!!.notifyDataSetChanged()
        }
    }

    // 0 means idle and 1 means auto-taking is running. The listeners and refreshButton read it to
    // lock selections and pick the button text.
    private var flag = 0

    fun onClick(view: View) {
        when (view.id) {
            R.id.tvStart -> {
                // The config has not arrived yet or its request failed, so it is requested again
                // before the user retries.
                if (isCanAutoOrder == -1) {
                    val toast: Toast = Toast.makeText(this@AutoOrderActivity, "请重试!", Toast.LENGTH_SHORT)
                    toast.show()
                    getTipConfig("autoReviewTaskSwitch")
                    return
                }
                if (isCanAutoOrder == 0) {
                    val toast: Toast = Toast.makeText(this@AutoOrderActivity, "不能自动接单!", Toast.LENGTH_SHORT)
                    toast.show()
                    getTipConfig("autoReviewTaskSwitch")
                    return
                }
                if (taskTypeList == null) {
                    return
                }
                var isHasCheckTaskType = false
                for (taskTypeBean in taskTypeList!!) {
                    if (taskTypeBean.selected) {
                        isHasCheckTaskType = true
                        break
                    }
                }
                if (!isHasCheckTaskType) {
                    val toast: Toast = Toast.makeText(this@AutoOrderActivity, "请选择任务类型", Toast.LENGTH_SHORT)
                    toast.show()
                    return
                }
                // The account request has not succeeded yet, so it is fired again here.
                if (accountList == null) {
                    getAccountList()
                    val toast: Toast = Toast.makeText(this@AutoOrderActivity, "请选择接单账号", Toast.LENGTH_SHORT)
                    toast.show()
                    return
                }
                var isChooseAccount = false
                for (taobaoAccountBean in accountList!!) {
                    if (taobaoAccountBean.isAutoSelect) {
                        isChooseAccount = true
                        break
                    }
                }
                if (!isChooseAccount) {
                    val toast: Toast = Toast.makeText(this@AutoOrderActivity, "请选择接单账号", Toast.LENGTH_SHORT)
                    toast.show()
                    return
                }
                // Toggles 0 to 1 or 1 to 0. Cancelling goes through the same checks, which pass
                // again because selections are locked while running.
                flag += 1
                flag %= 2
                refreshButton()
            }
        }
    }

    // initView also calls this with flag 0 before any handler exists, which is why the null check
    // is needed.
    private fun refreshButton() {
        if (flag == 0) {
            tvAutoTip.text = ""
            tvStart.text = "开始接单"
            if (autoOrderHandler != null) {
                autoOrderHandler!!.removeAllMsg()
            }
        } else {
            tvStart.text = "取消接单"
            tvAutoTip.text = "系统正在派单..."
            // Each start builds a fresh handler from the current selections. The previous
            // handler's messages were already cleared when flag went back to 0.
            starAutoOrder()
        }
    }

    private fun refreshView() {
        // The stored id replaces the in-memory one, so a blank store leaves no account selected
        // after a reload.
        selectAccountId = App.spUtil!![KEY_ACCOUNT, ""] as String
        if (accountList != null) {
            accountList!!.forEach {
                it.isAutoSelect = selectAccountId == it.id
            }
        }
        orderAccountAdapter!!.setNewData(accountList)
    }

    override fun onPause() {
        super.onPause()
        // Stored on every pause so that initView can restore the checked types next time.
        App.spUtil!!.put(KEY_ORDER_JSON, Gson().toJson(taskTypeList))
        // Selected ids are appended with no separator; one account is selected at a time, so this
        // is its id. refreshView marks the account whose id equals this string as selected. Before
        // the account list has loaded the saved selection is kept.
        var accountIds = ""
        if (accountList != null && !accountList!!.isEmpty()) {
            for (taobaoAccountBean in accountList!!) {
                if (taobaoAccountBean.isAutoSelect) {
                    accountIds += taobaoAccountBean.id
                }
            }
        }
        if (accountList != null) {
            App.spUtil!!.put(KEY_ACCOUNT, accountIds)
        }
    }

    // Clears pending handler messages so polling stops once the screen closes, even if auto-taking
    // was still on.
    override fun finish() {
        super.finish()
        if (autoOrderHandler != null) {
            autoOrderHandler!!.removeAllMsg()
        }
    }


    private fun getAccountList() {
        ApiClient.instance.retrofit
            .create(UserInfoApi::class.java)
            .getTaobaoAccountList("1")
            .compose(NetworkScheduler.compose())
            .bindUntilEvent(this@AutoOrderActivity, ActivityEvent.DESTROY)
            .subscribe(object : RequestCallback<TaobaoAccountData?>(null) {

                // If data is null, accountList becomes null, refreshView clears the grid, and
                // onPause leaves the stored account untouched.
                override fun success(data: TaobaoAccountData?) {
                    accountList = data?.taobaoAcountViews
                    refreshView()
                }

                override fun failure(statusCode: String?, msg: String?) {
                    // Only a message is shown. accountList stays null, so the next start attempt
                    // requests it again.
                    showToast(this@AutoOrderActivity, msg)
                }
            })
    }

    /**
     * 开始自动接单
     */
    private fun starAutoOrder() {
        // The handler is started only for the checked types. If neither is checked, the handler is
        // still created, but onClick has already rejected that case.
        val isAutoGetFlowMission = taskTypeList!![0].selected
        val isAutoGetPayment = taskTypeList!![1].selected
        // The handler receives selectAccountId as it is now. A later account change needs a stop
        // and restart, which the click lock enforces.
        autoOrderHandler = AutoOrderHandler(this@AutoOrderActivity, selectAccountId)
        if (isAutoGetFlowMission) {
            autoOrderHandler!!.startGetFlowList()
        }
        if (isAutoGetPayment) {
            autoOrderHandler!!.startGetPaymentList()
        }
    }

    /**
     * 获取是否可以自动接单的参数
     */
    private fun getTipConfig(key:String) {
        ApiClient.instance.retrofit.create(
            CommonApi::class.java
        ).getConfigs(key).compose(NetworkScheduler.compose())
            .bindUntilEvent(this@AutoOrderActivity, ActivityEvent.DESTROY)
            .subscribe(object : RequestCallback<ConfigsData?>(null) {
                override fun success(data: ConfigsData?) {
                    // The config content is parsed as an integer, for example "1" gives 1 and
                    // allows starting. On failure the value stays unchanged, so the start button
                    // keeps re-requesting it.
                    isCanAutoOrder = data!!.glConfigViews!!.content!!.toInt()
                }

                override fun failure(statusCode: String?, msg: String?) {

                }
            })
    }
}
