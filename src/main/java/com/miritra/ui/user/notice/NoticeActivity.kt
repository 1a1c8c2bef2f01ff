/*
 * Shows a paged list from LoginApi.getList inside a RefreshLayout and opens DetailWebViewActivity
 * for a tapped notice. initView registers this activity as the layout's OnDataListener and starts
 * a refresh. getData asks for the page held in refreshlayout.curPage, 20 rows at a time, and
 * returns glRecommendViews to the layout along with the action it received.
 */
package com.miritra.ui.user.notice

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

class NoticeActivity(private val layoutResId:Int = R.layout.activity_notice) : BaseActivity(),RefreshLayout.OnDataListener{
    override fun getLayoutResId(): Int =layoutResId
    private var adapter: NoticeItemAdapter? = null
    private var refreshlayout: RefreshLayout<NoticeBean>? = null

    override fun initView() {
        setLeftBack()
        adapter = NoticeItemAdapter(arrayListOf())
        refreshlayout = findViewById(R.id.noticeRefreshlayout)
        refreshlayout!!.init(adapter!!, this)
        refreshlayout!!.showDividerLine(1f, false)
        refreshlayout!!.refresh()
        adapter!!.setOnItemClickListener { _, _, i ->
            val item = adapter!!.getItem(i)
            // If getItem gives null, the id extra is null; the title extra is always the same
            // fixed string.
            startActivity(Intent(this, DetailWebViewActivity::class.java).putExtra("id", item?.id).putExtra("title", "详情"))
        }
    }

    override fun getData(action: Int) {
        // curPage is read when the request is built, so the page fetched is whatever the layout
        // holds at that moment.
        ApiClient.instance.retrofit.create(LoginApi::class.java)
            .getList(3,refreshlayout!!.curPage,20)
            .compose(NetworkScheduler.compose())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : RequestCallback<ListBeanData>(null) {
                override fun success(data: ListBeanData?) {
                    // A null body or list is passed on to notifySuccess as is.
                    refreshlayout!!.notifySuccess(action,data?.glRecommendViews)

                }

                override fun failure(statusCode: String?, msg: String?) {
                    showToast(msg)
                    refreshlayout!!.notifyFail()
                }
            })
    }
}
