/*
 * Shows notices in a paged, pull-to-refresh list and opens a web detail screen when one is tapped.
 * initView builds the adapter, passes it and this fragment to the refresh layout as its data
 * listener, and starts the first refresh. getData is the listener callback. It fetches the
 * layout's current page, 20 items per page, and reports the result back with the same action
 * value, so the layout can tell which load finished.
 */
package com.miritra.ui.notice

import android.annotation.SuppressLint
import android.content.Intent
import butterknife.BindView
import com.miritra.R
import com.miritra.api.LoginApi
import com.miritra.base.BaseFragment
import com.miritra.base.expand.showToast
import com.miritra.base.network.ApiClient
import com.miritra.base.network.databean.RequestCallback
import com.miritra.base.web.DetailWebViewActivity
import com.miritra.base.widget.RefreshLayout
import com.miritra.bean.ListBeanData
import com.miritra.bean.NoticeBean
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler

/**
 * 公告主界面
 */
class NoticeMainFragment : BaseFragment(), RefreshLayout.OnDataListener {

    private val layoutResId: Int = R.layout.fragment_notice_main
    override fun getLayoutResId() = layoutResId

    override fun initView() {
        adapter = NoticeItemAdapter(mutableListOf())
        // The adapter was assigned on the line above, so the non-null assertion holds here.
        refreshNoticeLayout.init(adapter!!, this)
        refreshNoticeLayout.showDividerLine(1f)
        refreshNoticeLayout.refresh()

        // The tapped item's id goes to the detail screen; a null item from getItem gives a null id
        // extra.
        adapter!!.setOnItemClickListener { _, _, position ->
            val bean = adapter!!.getItem(position)
            startActivity(
                Intent(context, DetailWebViewActivity::class.java).putExtra(
                    "id",
                    bean?.id
                ).putExtra("title", "详情")
            )
        }
    }

    @BindView(R.id.refreshNoticeLayout)
    lateinit var refreshNoticeLayout: RefreshLayout<NoticeBean>
    private var adapter: NoticeItemAdapter? = null

    @SuppressLint("CheckResult")
    override fun getData(action: Int) {
        ApiClient.instance.retrofit.create(LoginApi::class.java)
            .getList(3, refreshNoticeLayout.curPage, 20)
            .compose(NetworkScheduler.compose())
            .bindUntilEvent(this, FragmentEvent.DESTROY)
            .subscribe(object : RequestCallback<ListBeanData?>(null) {
                override fun success(data: ListBeanData?) {
                    // A null data or glRecommendViews is reported as an empty page.
                    refreshNoticeLayout.notifySuccess(action, data?.glRecommendViews)
                }

                override fun failure(statusCode: String?, msg: String?) {
                    context!!.showToast(msg)
                    refreshNoticeLayout.notifyFail()
                }
            })
    }


    override fun callRefreshView() {
        refreshNoticeLayout.refresh()
    }

}
