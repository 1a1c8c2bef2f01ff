/*
 * Shows a paged history of fund records for one category picked by the "flag" intent extra.
 * initView sets the title from that flag, wires a RecordItemAdapter into the RefreshLayout with
 * this activity as its data listener, and starts a refresh. getData, the listener callback,
 * requests the page given by the layout's curPage for that type and reports the list or the
 * failure back to the layout through notifySuccess or notifyFail.
 */
package com.miritra.ui.user.gold

import android.widget.Toast
import com.miritra.R
import com.miritra.api.FundsApi
import com.miritra.base.BaseActivity
import com.miritra.base.expand.showToast
import com.miritra.base.network.ApiClient
import com.miritra.base.network.databean.RequestCallback
import com.miritra.base.widget.RefreshLayout
import com.miritra.base.widget.TitleBarView
import com.miritra.bean.RecordData
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler
import java.util.ArrayList

class RecordActivity(
    /** 布局文件根ID */
    private val layoutResId: Int = R.layout.activity_record
) : BaseActivity(), RefreshLayout.OnDataListener {
    override fun getLayoutResId() = layoutResId

    /**
     * These flag values are sent unchanged as the type of getFundsHistory.
     */
    companion object {
        /** 金币 FLAG_GOLD = 1 */
        const val FLAG_GOLD = 1
        /** 本金 FLAG_CAPITAL = 2 */
        const val FLAG_CAPITAL = 2

        /** 提现 FLAG_WITHDRAW = 3 */
        const val FLAG_WITHDRAW = 3

        /** 佣金 FLAG_COMMISSION = 4 */
        const val FLAG_COMMISSION = 4

        /** 会员 FLAG_MEMBER = 5 */
        const val FLAG_MEMBER = 5
    }

    private var refreshlayout: RefreshLayout<RecordData.PayTransferHiViewsBean>? = null

    /**
     * Stays -1 when the launching intent has no "flag" extra, and that -1 is still sent to the
     * server.
     */
    var type = -1

    private var adapter: RecordItemAdapter? = null

    override fun initView() {
        setLeftBack()
        type = intent.getIntExtra("flag", -1)
        findViewById<TitleBarView>(R.id.titleViewRecord).titleCenterTxt!!.text = when (type) {
            FLAG_GOLD -> {
                "金币记录"
            }
            FLAG_CAPITAL -> {
                "本金记录"
            }
            FLAG_WITHDRAW -> {
                "提现记录"
            }
            FLAG_COMMISSION -> {
                "佣金记录"
            }
            FLAG_MEMBER -> {
                "会员记录"
            }
            else -> {
                "type为空"
            }
        }

        // Only a missing flag toasts; an unknown value such as 7 just gets the fallback title.
        if(type == -1){
            Toast.makeText(this, "type 为空", Toast.LENGTH_SHORT).show()
        }

        adapter = RecordItemAdapter(ArrayList())
        refreshlayout = findViewById(R.id.askRefreshlayout)
        // init has to precede refresh because getData reads refreshlayout and its curPage.
        refreshlayout!!.init(adapter!!, this)
        refreshlayout!!.showDividerLine(1f)
        refreshlayout!!.refresh()

        adapter!!.setOnItemClickListener { _, _, _ ->

        }

    }


    /**
     * action is not used to build the request; it is only handed back to notifySuccess, while the
     * page number is read from curPage at call time.
     */
    override fun getData(action: Int) {
        ApiClient.instance.retrofit
            .create(FundsApi::class.java)
            .getFundsHistory(type, refreshlayout!!.curPage)
            .compose(NetworkScheduler.compose()).bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : RequestCallback<RecordData>(null) {
                override fun success(data: RecordData?) {
                    refreshlayout!!.notifySuccess(action, data?.payTransferHiViews)
                }

                override fun failure(statusCode: String?, msg: String?) {
                    showToast(this@RecordActivity, msg!!)
                    // Signals the failure so the layout can end its refresh or load state after
                    // the message is shown.
                    refreshlayout!!.notifyFail()
                }
            })

    }
}
