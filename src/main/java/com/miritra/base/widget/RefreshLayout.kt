/*
 * Wraps a SmartRefreshLayout around a RecyclerView and loads a list page by page through the
 * caller's OnDataListener. init must be called first with the adapter and listener, because the
 * refresh and load-more handlers and the notify methods dereference both. A pull resets curPage to
 * 1 and asks for ACTION_REFRESH, while load-more asks for ACTION_LOADMORE. The caller fetches the
 * page and reports back through notifySuccess or notifyFail. These update the adapter, the status
 * view and whether load-more is allowed, then end the spinner.
 */
package com.miritra.base.widget

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.miritra.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

/**
 * 分页控件
 */
class RefreshLayout<T> : LinearLayout {
    private var refreshView : SmartRefreshLayout?= null
    private var recyclerView : RecyclerView ?= null
    private var adapter : BaseQuickAdapter<T, BaseViewHolder> ?= null
    var statusView: RefreshStatusView?= null
        private set
    private var listener : OnDataListener ?= null
    /**
     * Callers read curPage to build requests. It goes up by one after each full page.
     */
    var curPage = 1

    fun init(adapterParam: BaseQuickAdapter<T, BaseViewHolder>, listenerParam: OnDataListener) {
        this.adapter = adapterParam
        this.listener = listenerParam
        recyclerView!!.adapter = adapter
        statusView = RefreshStatusView(context)
        // statusView becomes the adapter's empty view, so it appears only while the adapter holds
        // no items.
        adapterParam.setEmptyView(statusView!!)
    }

    fun showDividerLine(height: Float, addHeadLine: Boolean = true) {
        recyclerView!!.addItemDecoration(
            DividerItemDecoration(
                context,
                height,
                0,
                addHeadLine
            )
        )
    }

    fun addHeadView(heardView: View) {
        adapter!!.addHeaderView(heardView)
        // Keeps the header shown together with the empty view instead of hiding one of them.
        adapter!!.setHeaderAndEmpty(true)
    }

    constructor(context: Context) :super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet):super(context, attrs) {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.widget_refresh_layout, this)
        findView()
    }

    private fun findView() {
        refreshView = findViewById(R.id.refreshView)
        recyclerView = findViewById(R.id.recyclerView)

        // Load-more stays off until a full page arrives.
        refreshView!!.setEnableLoadMore(false)
        recyclerView!!.layoutManager = LinearLayoutManager(context)

        addListener()
    }

    private fun addListener() {
        refreshView!!.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: com.scwang.smartrefresh.layout.api.RefreshLayout) {
                curPage = 1
                // Turned off so no load-more can start while a refresh is in flight. notifySuccess
                // decides whether to turn it on again.
                refreshView!!.setEnableLoadMore(false)
                listener!!.getData(ACTION_REFRESH)
                // STATUS_LOADING shows only while there is no data yet. It is set after getData returns.
                if(adapter!!.data.size == 0){
                    statusView!!.show(RefreshStatusView.STATUS_LOADING)
                }
            }

        })

        refreshView!!.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: com.scwang.smartrefresh.layout.api.RefreshLayout) {
                listener!!.getData(ACTION_LOADMORE)
            }
        })
    }

    private fun finishLoad(){
        refreshView!!.finishRefresh()//传入false表示刷新失败
        refreshView!!.finishLoadMore()//传入false表示加载失败
    }

    fun refresh() {
        refreshView!!.autoRefresh()
    }

    fun setEnableRefresh(enable: Boolean) {
        refreshView!!.setEnableRefresh(enable)
    }

    fun setEnableLoadMore(enable: Boolean) {
        refreshView!!.setEnableLoadMore(enable)
    }

    companion object {
        const val ACTION_REFRESH = 1
        const val ACTION_LOADMORE = 2
    }

    /**
     * The error status shows only when there is no data. Rows already loaded stay in place, and
     * the spinners still end.
     */
    fun notifyFail() {
        if(adapter!!.data.size == 0){
            statusView!!.show(RefreshStatusView.STATUS_ERROR)
        }

        finishLoad()
    }

    /**
     * For ACTION_REFRESH, a null list is passed straight to setNewData. ACTION_LOADMORE ignores a
     * null list. Any other type changes no data but still updates load-more, the status and the
     * spinners.
     */
    fun notifySuccess(type: Int, list: List<T> ?) {
        when (type) {
            ACTION_REFRESH -> {
                adapter!!.setNewData(list)
            }
            ACTION_LOADMORE -> {
                if (null != list) {
                    adapter!!.addData(list)
                }
            }
        }

        // 满一页（10条）时才允许继续加载
        if(list != null && !list.isEmpty() && list.size >= 10){
            refreshView!!.setEnableLoadMore(true)
            curPage++
        } else {
            refreshView!!.setEnableLoadMore(false)
        }

        // STATUS_EMPTY is set after every success, even when the list is empty.
        statusView!!.show(RefreshStatusView.STATUS_EMPTY)
        finishLoad()
    }

    //<editor-fold desc="定义接口">
    interface OnDataListener {
        fun getData(action: Int)
    }
    //</editor-fold>

}
