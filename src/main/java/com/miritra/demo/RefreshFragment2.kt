/*
 * Feeds a RefreshLayout with list data fetched from DemoApi, acting as the layout's data listener
 * so that each pull-to-refresh or load-more ends up in getData with an action code. initView must
 * run first: it builds the adapter, hands it and this listener to the layout, and starts the first
 * refresh. The flag counter persists across responses and makes successive successful responses
 * play a demo sequence: the first is reported as a failure, the second as an empty result, and
 * later ones as real data.
 */
package com.miritra.demo

import android.widget.Toast
import butterknife.BindView
import com.miritra.R
import com.miritra.api.DemoApi
import com.miritra.base.BaseFragment
import com.miritra.base.network.ApiClient
import com.miritra.base.network.nativebean.ApiResponse
import com.miritra.base.widget.RefreshLayout
import com.miritra.bean.WanAndroidInfoBean
import com.miritra.bean.WanAndroidResData
import com.miritra.util.LogUtil
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler

/**
 * 本demo示例使用的是wanandroid提供的数据完成上拉加载和下拉刷新效果
 *
 */
class RefreshFragment2 : BaseFragment(), RefreshLayout.OnDataListener {
    private val layoutResId = R.layout.demo_fragment_refresh2
    override fun getLayoutResId() = layoutResId
    @BindView(R.id.refreshLayout)
    lateinit var refreshLayout: RefreshLayout<WanAndroidInfoBean>

    private var adapter: DemoAdapter? = null
    /**
     * Counts successful responses, starting at 1. It goes up only in success, so 1 shows the
     * failure demo, 2 shows the empty demo, and 3 or more show real data; failed requests do not
     * move it.
     */
    var flag = 1

    override fun initView() {
        adapter = DemoAdapter(arrayListOf())
        refreshLayout.init(adapter!!, this)
        //首次自动进行刷新
        refreshLayout.refresh()
    }

    /**
     * The same request is sent for every action; action is only passed on to notifySuccess, which
     * lets the layout tell a refresh from a load-more.
     */
    override fun getData(action: Int) {
        ApiClient.instance.retrofit.create(DemoApi::class.java)
                .getWanAndroidResData()
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, FragmentEvent.DESTROY)
                .subscribe(object : ApiResponse<WanAndroidResData>(null) {
                    override fun success(data: WanAndroidResData) {
                        // Both !! throw if the response lacks data or its datas list.
                        val datas = data.data!!.datas!!
                        if (flag == 1) {
                            //第一次请求借用notifyFail()方法显示刷新失败效果
                            refreshLayout.notifyFail()
                        } else if (flag == 2) {
                            // Empties the received list itself before it is handed to the layout.
                            datas.clear()// 此处模拟数据为空的情况
                            LogUtil.e("clear")
                            refreshLayout.notifySuccess(action, datas)
                        } else {
                            refreshLayout.notifySuccess(action, datas)
                        }
                        flag++
                    }

                    override fun failure(statusCode: String?, msg: String?) {
                        // msg!! throws when the failure has no message, and notifyFail is then
                        // never reached.
                        Toast.makeText(activity, msg!!, Toast.LENGTH_SHORT).show()
                        refreshLayout.notifyFail()
                    }

                })
    }
}
