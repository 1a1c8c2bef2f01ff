/*
 * Shows a paged, searchable list of flow tasks for one status read from the launching Intent.
 * getData, implemented for RefreshLayout.OnDataListener, loads each page and passes the reply back
 * through notifySuccess or notifyFail. The same status drives both the request and how
 * MyFlowTaskItemAdapter draws rows. Tapping a row or its start button opens the detail screen for
 * a result, and an OK result replaces this screen with a new list for status 6. Cancelling goes
 * through a reason dialog, then a cancel request, then a local row removal.
 */
package com.miritra.ui.task.flow

import android.app.Activity
import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.Toast

import com.miritra.R
import com.miritra.api.OrderApi
import com.miritra.base.BaseActivity
import com.miritra.base.expand.showToast
import com.miritra.base.network.ApiClient
import com.miritra.base.network.databean.RequestCallback
import com.miritra.base.widget.RefreshLayout
import com.miritra.base.widget.TitleBarView
import com.miritra.bean.FlowTaskData
import com.miritra.util.DialogUtils
import com.miritra.util.EUtil
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler

class MyFlowTaskListActivity(private val layoutResId: Int = R.layout.activity_my_flow_list) :
    BaseActivity(), RefreshLayout.OnDataListener {


    var etSearch: EditText? = null
    private var refreshlayout: RefreshLayout<FlowTaskData.FlowEntitySubViewsBean>? = null
    private var myFlowTaskAdapter: MyFlowTaskItemAdapter? = null

    /**
     * Stays -1 when the Intent has no status extra; initView then only shows a toast and carries
     * on with -1 for both the adapter and the request.
     */
    private var status = -1
    private var curPosition = -1

    /**
     * Request code that ties onActivityResult to detail screens opened from a row or its start
     * button.
     */
    private var REQUEST_START_TASK_CODE = 775

    /**
     * Search text sent with every page request; it stays empty until the user submits with the
     * keyboard's done action.
     */
    private var keyWord = ""

    override fun getLayoutResId(): Int {
        return layoutResId
    }

    override fun initView() {
        setLeftBack()

        status = intent.getIntExtra("status",-1)

        val isNullStatus = (status == -1)
        if (isNullStatus){
            Toast.makeText(this@MyFlowTaskListActivity,"没有传status",Toast.LENGTH_SHORT).show()
        }

        val title = intent.getStringExtra("title")
        findViewById<TitleBarView>(R.id.titleMyFlowTask).setTitleCenterTxt(title)

        // The adapter takes the status once here and does not follow later changes to status.
        myFlowTaskAdapter = MyFlowTaskItemAdapter(status, mutableListOf())
        refreshlayout = findViewById(R.id.noticeRefreshlayout)
        refreshlayout!!.init(myFlowTaskAdapter!!, this)
        refreshlayout!!.showDividerLine(1f, false)

        val searchView = layoutInflater.inflate(R.layout.widget_list_search, null)
        etSearch = searchView.findViewById(R.id.etSearch)
        refreshlayout!!.addHeadView(searchView)

        refreshlayout!!.refresh()

        // Returning false leaves the action unconsumed, so the editor's default handling of done
        // still runs after the reload starts.
        etSearch!!.setOnEditorActionListener { textView, actionId, _ ->
            if ( actionId == EditorInfo.IME_ACTION_DONE) {
                keyWord = textView.text.toString()
                getData(1)
            }
            false
        }
        myFlowTaskAdapter!!.setOnItemClickListener { _, _, position ->
            val item = myFlowTaskAdapter!!.getItem(position)
            curPosition = position
            startActivityForResult(Intent(this, MyFlowTaskStartDetailActivity::class.java).putExtra("id", item!!.id), REQUEST_START_TASK_CODE)
        }
        myFlowTaskAdapter!!.setOnItemChildClickListener { _, view, position ->
            val item = myFlowTaskAdapter!!.getItem(position)
            curPosition = position
            when (view.id) {

                R.id.llCopy->{//复制
                    EUtil.copyTxt(item?.no,this@MyFlowTaskListActivity)
                }
                R.id.tvTaskStart->{//开始任务
                    startActivityForResult(Intent(this, MyFlowTaskStartDetailActivity::class.java).putExtra("id", item!!.id), REQUEST_START_TASK_CODE)
                }
                R.id.tvTaskCancel->{//取消任务
                    // An empty reason only shows a toast and sends no request.
                    DialogUtils.showEditDialog(this@MyFlowTaskListActivity,false,"请输入取消原因","原因描述(最多20字)","","取消","确定",
                        object : DialogUtils.PublicEditDialogListener {
                            override fun dialogEditText(editStr: String) {
                                if (editStr.isEmpty()){
                                    showToast("请输入取消原因")
                                }else{
                                    // The row is removed by its id once the reply lands, as rows
                                    // may have moved since the click.
                                    cancelFlowTask(item!!.id!!,editStr)
                                }

                            }
                        },20
                    )
                }
            }
        }
    }


    override fun getData(action: Int) {
        // Requests the page held in refreshlayout.curPage with the current status and keyWord. The
        // subscription ends on DESTROY, and action is passed through unchanged to notifySuccess.
        ApiClient.instance.retrofit.create(OrderApi::class.java)
            .getFlowList(status,refreshlayout!!.curPage,keyWord)
            .compose(NetworkScheduler.compose())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : RequestCallback<FlowTaskData?>(null){
                override fun success(data: FlowTaskData?) {
                    refreshlayout!!.notifySuccess(action,data?.flowEntitySubViews)
                }

                // Shows the server message and tells the layout the load failed.
                override fun failure(statusCode: String?, msg: String?) {
                    showToast(msg!!)
                    refreshlayout!!.notifyFail()
                }
            })
    }

    fun cancelFlowTask(id : String , cancelReason : String){
        ApiClient.instance.retrofit.create(OrderApi::class.java)
            .cancelFlowTask(id,cancelReason)
            .compose(NetworkScheduler.compose())
            .bindUntilEvent(this,ActivityEvent.DESTROY)
            .subscribe(object : RequestCallback<Any?>(null){
                override fun success(data: Any?) {
                    showToast("取消成功！")
                    // On success the row is removed locally without reloading the list. It is looked
                    // up by id now, since another cancel or a refresh may have moved it.
                    val pos = myFlowTaskAdapter!!.data.indexOfFirst { it.id == id }
                    // pos is -1 when the row is no longer in the data, for example after a refresh
                    // that dropped it, and then nothing is removed.
                    if (pos >= 0) myFlowTaskAdapter!!.remove(pos)
                }

                override fun failure(statusCode: String?, msg: String?) {
                    showToast(msg!!)
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any OK result from a detail screen opened here counts; other request codes and results
        // leave the list as it is.
        if (Activity.RESULT_OK == resultCode && REQUEST_START_TASK_CODE == requestCode){
            // Opens a fresh list for status 6 and finishes this one, so going back does not return
            // to the old list.
            startActivity(Intent(this,MyFlowTaskListActivity::class.java).putExtra("status",6).putExtra("title","商家处理中"))
            finish()
        }

    }
}
