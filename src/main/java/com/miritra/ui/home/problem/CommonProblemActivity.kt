/*
 * Shows a paged list of notice items in a refresh layout and opens a tapped item in a web detail
 * screen. initView builds an empty NoticeItemAdapter, hands it and this activity, as the data
 * listener, to the RefreshLayout, then calls refresh. getData requests the layout's current page
 * and reports the result back through notifySuccess or notifyFail. The request is bound to the
 * DESTROY event, so its callbacks stop once the activity is destroyed.
 */
package com.miritra.ui.home.problem

import android.content.Intent
import com.chad.library.adapter.base.BaseQuickAdapter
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

class CommonProblemActivity(private val layoutResId:Int = R.layout.activity_common_problem) : BaseActivity(),RefreshLayout.OnDataListener {

    override fun getLayoutResId() = layoutResId
    private var adapter :NoticeItemAdapter ?= null
    private var refreshlayout :RefreshLayout<NoticeBean>?= null

    override fun initView() {
        setLeftBack()

        adapter = NoticeItemAdapter(arrayListOf())

        refreshlayout = findViewById(R.id.problemRefreshlayout)
        // init wires the adapter and this listener before refresh is called, so the refresh has a
        // data source to ask.
        refreshlayout!!.init(adapter!!,this)
        refreshlayout!!.showDividerLine(1f)
        refreshlayout!!.refresh()

        adapter!!.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { _, _, i ->
                adapter!!.getItem(i).apply {
                    startActivity(Intent(this@CommonProblemActivity,DetailWebViewActivity::class.java)
                        .putExtra("id",this?.id)
                        .putExtra("title","详情"))
                }
            }
    }

    override fun getData(action: Int) {

        // The page number comes from the refresh layout rather than being kept here, and each page
        // asks for 20 items.
        ApiClient.instance.retrofit.create(LoginApi::class.java).getList(2,refreshlayout!!.curPage,20)
            .compose(NetworkScheduler.compose()).bindUntilEvent(this@CommonProblemActivity, ActivityEvent.DESTROY)
            .subscribe(object : RequestCallback<ListBeanData>(null){
                override fun success(data: ListBeanData?) {
                    // action is passed back unchanged so the layout can match this result to its
                    // request, and a null response passes a null list.
                    refreshlayout!!.notifySuccess(action,data?.glRecommendViews)
                }

                override fun failure(statusCode: String?, msg: String?) {
                    // The failure message is shown first, and then the layout is told the request
                    // failed.
                    showToast(msg)
                    refreshlayout!!.notifyFail()
                }
            })
    }


}
