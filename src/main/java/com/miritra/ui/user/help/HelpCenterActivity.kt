/*
 * Lists help-center entries in a paged RefreshLayout and opens a tapped entry in
 * DetailWebViewActivity. initView builds the adapter, registers this activity as the layout's data
 * listener and starts a refresh. getData loads the layout's current page through LoginApi.getList
 * and returns the records or the failure to the layout.
 */
package com.miritra.ui.user.help

import android.content.Intent

import com.miritra.R
import com.miritra.api.LoginApi
import com.miritra.base.BaseActivity
import com.miritra.base.expand.showToast
import com.miritra.base.network.ApiClient
import com.miritra.base.network.databean.RequestCallback
import com.miritra.base.web.DetailWebViewActivity
import com.miritra.base.widget.RefreshLayout
import com.miritra.bean.ListBeanData
import com.miritra.bean.NoticeBean
import com.miritra.ui.notice.NoticeItemAdapter
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler

/**
 *
 * 帮助中心
 */
class HelpCenterActivity(private val layoutResId: Int = R.layout.activity_help_center) : BaseActivity(), RefreshLayout.OnDataListener {

    private var adapter: NoticeItemAdapter? = null

    private var refreshlayout: RefreshLayout<NoticeBean>? = null

    override fun getLayoutResId(): Int {
        return layoutResId
    }

    override fun initView() {
        setLeftBack()
        // Starts empty; rows arrive through notifySuccess.
        adapter = NoticeItemAdapter(arrayListOf())
        refreshlayout = findViewById(R.id.problemRefreshlayout)
        refreshlayout!!.init(adapter!!, this)
        refreshlayout!!.showDividerLine(1f, false)
        // Runs after both fields are assigned, since getData dereferences refreshlayout with !!.
        refreshlayout!!.refresh()
        adapter!!.setOnItemClickListener { _, _, i ->
            val item = adapter!!.getItem(i)
            startActivity(Intent(this@HelpCenterActivity, DetailWebViewActivity::class.java)
                    .putExtra("id", item?.id)
                    .putExtra("title", "详情"))
        }
    }

    override fun getData(action: Int) {
        val api = ApiClient.instance.retrofit.create(LoginApi::class.java)
        // The page number comes from the layout's curPage, so the layout decides which page is
        // fetched.
        api.getList(2, refreshlayout!!.curPage, 20)
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<ListBeanData>(null) {
                    override fun success(data: ListBeanData?) {
                        // glRecommendViews becomes the page's records, or null when the body is
                        // null; action is passed through unchanged.
                        refreshlayout!!.notifySuccess(action, data?.glRecommendViews)
                    }

                    override fun failure(statusCode: String?, msg: String?) {
                        showToast(msg)
                        refreshlayout!!.notifyFail()
                    }
                })
    }


}
