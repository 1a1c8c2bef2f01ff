/*
 * Shows a RecyclerView list backed by DemoAdapter and fills it from one request on first load,
 * pull-to-refresh and load-more. The action string given to getData picks whether results replace
 * or append, and which SmartRefreshLayout indicator is ended. initView creates the adapter before
 * the first getData, which the adapter!! in the callbacks relies on.
 */
package com.miritra.demo

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.widget.Toast

import butterknife.BindView

import com.miritra.R
import com.miritra.api.DemoApi
import com.miritra.base.BaseFragment
import com.miritra.base.network.ApiClient
import com.miritra.base.network.nativebean.ApiResponse
import com.miritra.bean.WanAndroidResData
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler

class RefreshFragment : BaseFragment() {

    private val layoutResId = R.layout.demo_fragment_refresh
    override fun getLayoutResId() = layoutResId
    var adapter: DemoAdapter? = null

    @BindView(R.id.recyclerView)
    lateinit var recyclerView: RecyclerView

    @BindView(R.id.refreshlayout)
    lateinit var refreshLayout: SmartRefreshLayout

    override fun initView() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        // Starts empty; the first successful "refresh" replaces this list.
        adapter = DemoAdapter(arrayListOf())
        recyclerView.adapter = adapter

        refreshLayout.setOnRefreshListener {
            getData("refresh")
            Toast.makeText(
                activity,
                "refresh",
                Toast.LENGTH_SHORT
            )
                .show()
        }

        refreshLayout.setOnLoadMoreListener {
            getData("more")
        }

        getData("refresh")
    }

    /**
     * Only "refresh" replaces the adapter's data and calls finishRefresh; any other value, such as
     * "more", appends via addData and calls finishLoadMore.
     */
    fun getData(action: String) {
        val demoApi = ApiClient.instance.retrofit.create(DemoApi::class.java)
        demoApi.getWanAndroidResData()
            .compose(NetworkScheduler.compose())
            .bindUntilEvent(this, FragmentEvent.DESTROY)
            .subscribe(object : ApiResponse<WanAndroidResData>(null) {
                override fun success(data: WanAndroidResData) {
                    if (TextUtils.equals(action, "refresh")) {
                        adapter!!.setNewData(data.data!!.datas!!)
                        // finishRefresh(10) ends the refresh indicator after a 10 ms delay;
                        // finishLoadMore(10) below does the same for load-more.
                        refreshLayout.finishRefresh(10)
                    } else {
                        adapter!!.addData(data.data!!.datas!!)
                        refreshLayout.finishLoadMore(10)
                    }
                }

                override fun failure(statusCode: String?, msg: String?) {
                    Toast.makeText(
                        activity,
                        msg!!,
                        Toast.LENGTH_SHORT
                    )
                        .show()
                    // This callback does not branch on action, so both the refresh and load-more
                    // indicators are ended as failed.
                    refreshLayout.finishRefresh(false)
                    refreshLayout.finishLoadMore(false)
                }
            })
    }
}
