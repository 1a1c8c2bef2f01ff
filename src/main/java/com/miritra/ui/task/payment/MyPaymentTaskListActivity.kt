/*
 * Shows a paged, searchable list of payment tasks filtered by one status taken from the launching
 * intent, filling a RefreshLayout through its OnDataListener callback. initView sets up the
 * adapter, a search header and the click handlers, then asks the layout to refresh. getData is the
 * listener method that fetches one page, reading status, the layout's current page and keyWord at
 * the moment it runs. Row clicks open the detail screen, copy the task number, or ask for a reason
 * before cancelPaymentTask, which removes the matching row on success. Every network subscription
 * is bound to the activity's DESTROY event.
 */
package com.miritra.ui.task.payment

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
import com.miritra.bean.PaymentTaskData
import com.miritra.util.DialogUtils
import com.miritra.util.EUtil
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler

//待支付 status=1,待执行 status=2,进行中 status=3,待上传评论 status=11,被驳回 status=5
class MyPaymentTaskListActivity @JvmOverloads constructor (private val layoutResId : Int = R.layout.activity_my_payment_list) : BaseActivity(), RefreshLayout.OnDataListener {
    override fun getLayoutResId() = layoutResId
    private var refreshlayout: RefreshLayout<PaymentTaskData.PaymentEntitySubViewsBean>? = null
    private var myPaymentTaskAdapter: MyPaymentTaskItemAdapter? = null
    /**
     * A value of -1 means the intent carried no status. A toast warns about it, but loading still
     * goes ahead and sends -1 to the API.
     */
    var status = -1
    /**
     * Empty until a search is submitted. It is sent with every page request, so later pages and
     * refreshes keep the same filter.
     */
    var keyWord = ""
    private var curPosition=-1
    var etSearch: EditText? = null

    override fun initView() {
        setLeftBack()
        status = intent.getIntExtra("status", -1)
        if (status==-1)Toast.makeText(this,"没有传status",Toast.LENGTH_SHORT).show()
        val title = intent.getStringExtra("title")

        findViewById<TitleBarView>(R.id.titleMyPaymentTask).setTitleCenterTxt(title)
        setLeftBack()

        myPaymentTaskAdapter = MyPaymentTaskItemAdapter(status,arrayListOf())
        refreshlayout = findViewById<RefreshLayout<PaymentTaskData.PaymentEntitySubViewsBean>>(R.id.noticeRefreshlayout)
        refreshlayout!!.init(myPaymentTaskAdapter!!,this)
        refreshlayout!!.showDividerLine(1f, false)


        // The search box is inflated without a parent and added as a list header, so it sits above
        // the rows inside the refresh layout.
        val header = layoutInflater.inflate( R.layout.widget_list_search,null)
        etSearch = header.findViewById(R.id.etSearch)
        refreshlayout!!.addHeadView(header)

        refreshlayout!!.refresh()

        // Only the IME Done action runs a search. Returning false leaves the editor's default
        // handling of the action in place.
        etSearch!!.setOnEditorActionListener{ v, actionId, _ ->
            if(actionId == EditorInfo.IME_ACTION_DONE)
            {
                // keyWord is set before getData runs, so the request reads the new text. The value
                // 1 passed to getData is handed unchanged to notifySuccess.
                keyWord=v.text.toString()
                getData(1)
            }

            return@setOnEditorActionListener false
        }

        myPaymentTaskAdapter!!.setOnItemClickListener{ _, _, position ->
            val item = myPaymentTaskAdapter!!.getItem(position)

            // Each listed status opens the same detail screen with the task id. Any other status,
            // including -1, makes a row tap do nothing.
            when (status){
                //待支付
                1->{
                    startActivity(Intent(this,MyPaymentTaskDetailActivity::class.java).putExtra("id",item!!.id))
                }
                //待执行
                2-> {
                    startActivity(Intent(this,MyPaymentTaskDetailActivity::class.java).putExtra("id",item!!.id))
                }
                //进行中
                3->{
                    startActivity(Intent(this,MyPaymentTaskDetailActivity::class.java).putExtra("id",item!!.id))
                }
                //待上传评论
                11->{
                    startActivity(Intent(this,MyPaymentTaskDetailActivity::class.java).putExtra("id",item!!.id))
                }
                //被驳回
                5->{
                    startActivity(Intent(this,MyPaymentTaskDetailActivity::class.java).putExtra("id",item!!.id))
                }
            }

        }


        myPaymentTaskAdapter!!.setOnItemChildClickListener { _, view, position ->
            val item = myPaymentTaskAdapter!!.getItem(position)
            curPosition = position
            when (view.id) {
                //适时任务评论
                R.id.tvTaskComment -> {
                    // Both screens are started in a row. The comment screen is launched last, so
                    // it lands on top and the detail screen is left underneath it in the back
                    // stack.
                    startActivity(Intent(this, MyPaymentTaskDetailActivity::class.java)
                            .putExtra("id", item!!.id))
                    startActivity(Intent(this, MyPaymentToCommentActivity::class.java)
                            .putExtra("id", item!!.id))
                }
                R.id.llCopy -> {
                    // The safe call passes a null number through instead of throwing when there is
                    // no item at that position.
                    EUtil.copyTxt(item?.no, this)
                }
                R.id.tvTaskStart -> {
                    startActivity(Intent(this, MyPaymentTaskDetailActivity::class.java)
                            .putExtra("id", item!!.id))
                }
                R.id.tvCancel -> {
                    // The final argument 20 caps the reason at the same length the hint gives. An
                    // empty submission only shows a toast and sends no request.
                    DialogUtils.showEditDialog(this,false,"请输入取消原因","原因描述(最多20字)","","取消","确定",object : DialogUtils.PublicEditDialogListener{
                        override fun dialogEditText(text: String) {
                            if (text.isEmpty()){
                                showToast(this@MyPaymentTaskListActivity,"请输入取消原因")
                            }else{
                                // The row is removed by its id once the cancel succeeds, as rows
                                // may have moved since the click.
                                cancelPaymentTask(item!!.id!!,cancleReason = text)
                            }
                        }
                    },20)
                }
            }


        }

    }

    /**
     * The page number comes from refreshlayout at call time. When data is null, a null list is
     * passed to notifySuccess.
     */
    override fun getData(action: Int) {
        ApiClient.instance.retrofit.create(OrderApi::class.java).getAdvancePaymentList(
                status,refreshlayout!!.curPage, keyWord
        ).compose(NetworkScheduler.compose()).bindUntilEvent(this,ActivityEvent.DESTROY).subscribe(object:RequestCallback<PaymentTaskData>(null){
            override fun success(data: PaymentTaskData?) {
                refreshlayout!!.notifySuccess(action,data?.payEntitySubViews)
            }

            override fun failure(statusCode: String?, msg: String?) {
                showToast(this@MyPaymentTaskListActivity,msg!!)
                refreshlayout!!.notifyFail()
            }

        })
    }


    private fun cancelPaymentTask(id:String,cancleReason:String) {
        ApiClient.instance.retrofit.create(OrderApi::class.java)
                .cancelPaymentTask(id,cancleReason).compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<Any>(null) {
                    override fun success(data: Any?) {
                        showToast(this@MyPaymentTaskListActivity,"取消成功！")
                        // Drops only the cancelled row locally instead of reloading the whole
                        // list, looked up by id now since rows may have moved since the click.
                        val position = myPaymentTaskAdapter!!.data.indexOfFirst { it.id == id }
                        // If the id is no longer in the adapter's data, for example after a
                        // reload, nothing is removed.
                        if (position >= 0) myPaymentTaskAdapter!!.remove(position)
                    }
                    override fun failure(statusCode: String?, msg: String?) {
                        showToast(this@MyPaymentTaskListActivity,msg!!)
                    }
                })
    }



}
