/*
 * Shows a paged, searchable list of review tasks, filtered by a status passed in the launching
 * intent. initView reads the extras, wires MyReviewTaskItemAdapter into a RefreshLayout, adds a
 * search header and starts the first refresh. RefreshLayout then calls getData, which requests the
 * current page with the stored status and keyword and reports success or failure back to the
 * layout. Tapping a row opens the detail screen for a result, and an OK result reloads the list.
 */
package com.miritra.ui.task.review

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
import com.miritra.bean.ReviewTaskData
import com.miritra.util.EUtil
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler

class MyReviewTaskListActivity(private val layoutResId: Int = R.layout.activity_my_review_list) :
    BaseActivity(), RefreshLayout.OnDataListener {
    /**
     * -1 marks a missing status extra, and it is still sent to the server unchanged.
     */
    private var status: Int = -1
    /**
     * Sent with every page request. It stays empty until a search is submitted and then holds that
     * term for later pages and reloads.
     */
    var keyWord: String = ""
    var etSearch: EditText? = null
    private var myReviewTaskAdapter: MyReviewTaskItemAdapter? = null
    private var refreshlayout: RefreshLayout<ReviewTaskData.AppendReviewEntityViewsBean>? = null
    private var REQUEST_CODE_DETAIL = 489

    override fun getLayoutResId():Int{
        return layoutResId
    }

    override fun initView() {
        setLeftBack()
        status = intent.getIntExtra("status", -1)
        // A missing extra only shows a toast; loading still goes ahead with status -1.
        if (status == -1) {
            Toast.makeText(this, "没有传status", Toast.LENGTH_SHORT).show()
        }
        var title = intent.getStringExtra("title")
        findViewById<TitleBarView>(R.id.titleReviewTask).setTitleCenterTxt(title)
        setLeftBack()

        myReviewTaskAdapter = MyReviewTaskItemAdapter(mutableListOf<ReviewTaskData.AppendReviewEntityViewsBean>())

        refreshlayout = findViewById(R.id.noticeRefreshlayout)
        // Init must run before refresh or any getData call, because getData reads curPage from
        // refreshlayout and reports back to it.
        refreshlayout!!.init(myReviewTaskAdapter!!, this)
        refreshlayout!!.showDividerLine(1f, false)

        var searchView = layoutInflater.inflate(R.layout.widget_list_search, null)
        etSearch = searchView.findViewById<EditText>(R.id.etSearch)
        refreshlayout!!.addHeadView(searchView)
        refreshlayout!!.refresh()

        // Only the Done action starts a search; returning false leaves the editor's default
        // handling of the action in place.
        etSearch!!.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                keyWord = v.text.toString()
                getData(1)
            }
            false
        }

        myReviewTaskAdapter!!.setOnItemClickListener { adapter, view, position ->
            val item = myReviewTaskAdapter!!.getItem(position)
            startActivityForResult(
                Intent(this@MyReviewTaskListActivity, MyReviewTaskDetailActivity::class.java)
                    .putExtra("id", item!!.id), REQUEST_CODE_DETAIL
            )
        }

        myReviewTaskAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.llCopy -> {
                    val item = myReviewTaskAdapter!!.getItem(position)
                    EUtil.copyTxt(item!!.subNo, this@MyReviewTaskListActivity)
                }
            }
        }
    }

    override fun getData(action: Int) {
        var api = ApiClient.instance.retrofit.create(OrderApi::class.java)
        // The page sent is refreshlayout.curPage; the action argument is never used in the request
        // and is only forwarded to notifySuccess.
        api.getReviewList(status, refreshlayout!!.curPage, keyWord)
            .compose(NetworkScheduler.compose())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : RequestCallback<ReviewTaskData>(null) {
                override fun success(data: ReviewTaskData?) {
                    // A null body passes null to notifySuccess, not an empty list.
                    refreshlayout!!.notifySuccess(action, data?.appendReviewEntityViews)
                }

                override fun failure(statusCode: String?, msg: String?) {
                    showToast(msg!!)
                    refreshlayout!!.notifyFail()
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the detail screen triggers a reload; any other return keeps the
        // current list.
        if (requestCode == REQUEST_CODE_DETAIL && resultCode == Activity.RESULT_OK) {
            getData(1)
        }
    }
}
