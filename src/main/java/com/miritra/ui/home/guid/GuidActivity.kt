/*
 * Shows a paged list of notice items in a RefreshLayout and opens a web detail screen when a row
 * is tapped. initView builds an empty NoticeItemAdapter, hands it and this activity (as the data
 * listener) to the layout, then calls refresh. getData, the listener callback, requests the
 * layout's current page, 20 items at a time. It reports the result back through notifySuccess or
 * notifyFail.
 */
package com.miritra.ui.home.guid

import android.content.Intent
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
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
 * layoutResId defaults to activity_guid and is what getLayoutResId returns.
 */
class GuidActivity(private val layoutResId: Int = R.layout.activity_guid): BaseActivity(), RefreshLayout.OnDataListener
{
    private var refreshlayout: RefreshLayout<NoticeBean>? = null
    private var adapter: NoticeItemAdapter? = null

    override fun getLayoutResId(): Int
    {
        return layoutResId
    }

    override fun initView()
    {
        setLeftBack()
        adapter = NoticeItemAdapter(ArrayList())
        refreshlayout = findViewById(R.id.askRefreshlayout)
        // refreshlayout must be assigned here before getData runs, because getData dereferences it
        // with !!.
        refreshlayout!!.init(adapter!!, this)
        refreshlayout!!.showDividerLine(1f)
        refreshlayout!!.refresh()

        adapter!!.onItemClickListener = BaseQuickAdapter.OnItemClickListener{
            // The lambda's adapter parameter shadows the field, so the field is reached through
            // this@GuidActivity; a null item sends null id and title extras.
            adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View, position: Int ->
            val item = this@GuidActivity.adapter!!.getItem(position)
            //跳转详情
            startActivity(Intent(this, DetailWebViewActivity::class.java)
                .putExtra("id", item?.id)
                .putExtra("title", item?.subject))
        }
    }

    override fun getData(action: Int)
    {
        var api = ApiClient.instance.retrofit.create(LoginApi::class.java)
        // The first argument is fixed at 1, the page comes from refreshlayout.curPage, and the
        // page size is 20.
        val observable = api
            .getList(1, refreshlayout!!.curPage, 20)
            .compose(NetworkScheduler.compose())
        // Binding until DESTROY drops the request when the activity is destroyed, so neither
        // callback runs against a destroyed screen.
        observable
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : RequestCallback<ListBeanData>(null)
            {
                override fun success(data: ListBeanData?)
                {
                    // A null data or glRecommendViews is reported as an empty page. The action is
                    // passed back unchanged.
                    refreshlayout!!.notifySuccess(action, data?.glRecommendViews)
                }

                override fun failure(statusCode: String?, msg: String?)
                {
                    // A null message shows no toast; the layout is told the load failed.
                    this@GuidActivity.showToast(msg)
                    // The fail notice is sent even when the toast shows nothing.
                    refreshlayout!!.notifyFail()
                }
            })
    }
}
