/*
 * Shows a paged list of the user's own ask tasks, filtered by a status taken from the launching
 * intent. RefreshLayout drives paging: it calls getData with an action code, getData requests that
 * page from OrderApi using status, the current page and keyWord, and the result goes back through
 * notifySuccess or notifyFail. Status 1 adds a header whose WebView tip is filled in by two config
 * requests. Every other status adds a search header instead. Tapping an item opens the detail
 * screen for a result, and a RESULT_OK return reloads the list.
 */
package com.miritra.ui.task.ask

import android.app.Activity
import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.miritra.R
import com.miritra.api.CommonApi
import com.miritra.api.OrderApi
import com.miritra.base.BaseActivity
import com.miritra.base.expand.gone
import com.miritra.base.expand.setVisible
import com.miritra.base.expand.showToast
import com.miritra.base.expand.underLine
import com.miritra.base.network.ApiClient
import com.miritra.base.network.databean.RequestCallback
import com.miritra.base.widget.RefreshLayout
import com.miritra.base.widget.TitleBarView
import com.miritra.bean.AskTaskData
import com.miritra.bean.AskTaskData.AskEveryoneSubViewsBean
import com.miritra.bean.ConfigsData
import com.miritra.tool.ExampleUrlUtil
import com.miritra.util.EUtil
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler

/**
 *@describe 发布的个人求助任务列表
 **/
class MyAskTaskListActivity(private val layoutResId: Int = R.layout.activity_my_ask_task_list) :
    BaseActivity(), RefreshLayout.OnDataListener {
    /**
     * Request code for the detail screen, matched again in onActivityResult.
     */
    private val reUQEST_DETAIL = 5466
    /**
     * A value of -1 means the extra was missing; it is still sent to the adapter and to every list
     * request.
     */
    private var status = -1
    //搜索关键字
    private var keyWord = ""
    var etSearch: EditText? = null

    var wvTip: WebView? = null
    /**
     * HTML template from ask_tip whose DAYS and GOLD placeholders are replaced as each config
     * value arrives.
     */
    var tipContent: String = ""
    private var refreshlayout: RefreshLayout<AskEveryoneSubViewsBean>? = null
    private var myAskTaskAdapter: MyAskTaskItemAdapter? = null
    override fun getLayoutResId() = layoutResId

    override fun initView() {
        setLeftBack()
        // Status must be read before the adapter is built, because the adapter receives it.
        status = intent.getIntExtra("status", -1)
        if(status==-1){
            Toast.makeText(this,"没有传status",Toast.LENGTH_SHORT).show()
        }
        val title = intent.getStringExtra("title")
        findViewById<TitleBarView>(R.id.titleReviewTask).setTitleCenterTxt(title)
        setLeftBack()

        myAskTaskAdapter= MyAskTaskItemAdapter(status, arrayListOf())
        refreshlayout = findViewById<RefreshLayout<AskEveryoneSubViewsBean>>(R.id.noticeRefreshlayout)
        // Registers this activity as the data listener, so later refresh calls reach getData.
        refreshlayout!!.init(myAskTaskAdapter!!, this)
        refreshlayout!!.showDividerLine(1f, false)

        if (status == 1) {
            tipContent=getString(R.string.ask_tip)

            val headView =
                this.layoutInflater.inflate(R.layout.widget_ask_heard, null)
            val tvInviteJoin=headView.findViewById<TextView>(R.id.tvInviteJoin)
            val tvTaskHelp=headView.findViewById<TextView>(R.id.tvTaskHelp)
            wvTip=headView.findViewById<WebView>(R.id.wvTip)
            wvTip!!.gone()
            tvInviteJoin.underLine()
            tvTaskHelp.underLine()
            tvInviteJoin.setOnClickListener { ExampleUrlUtil.getData(this,"askInvite") }
            tvTaskHelp.setOnClickListener { ExampleUrlUtil.getData(this,"askTaskHelp") }

            refreshlayout!!.addHeadView(headView)
            // The two config requests run independently and may finish in either order; the tip
            // stays hidden until both placeholders are replaced.
            getTipConfig("askAllCancleDay")
            getTipConfig("askAllMoreGold")


        }else{
            val headView =
                this.layoutInflater.inflate(R.layout.widget_list_search, null)
            etSearch=headView.findViewById<EditText>(R.id.etSearch)
            refreshlayout!!.addHeadView(headView)

            // Only the Done action starts a search, and keyWord keeps that text for later pages.
            // Returning false leaves the editor's default action handling in place.
            etSearch!!.setOnEditorActionListener { v, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    keyWord = v.text.toString()
                    getData(1)
                }
                false
            }


        }
        // Starts the first load; the result lands in the adapter created above.
        refreshlayout!!.refresh()
        myAskTaskAdapter!!.setOnItemClickListener { _, _, position ->
            val item = myAskTaskAdapter!!.getItem(position)
            // Started for a result so that a RESULT_OK return from the detail screen reloads the
            // list.
            startActivityForResult(Intent(this, MyAskTaskDetailActivity::class.java).putExtra("id",item!!.id),reUQEST_DETAIL)

        }

        myAskTaskAdapter!!.setOnItemChildClickListener { _, view, position ->
            val item = myAskTaskAdapter!!.getItem(position)
            when(view!!.id){
                // Only the llCopy child is handled; it copies the item's no field.
                R.id.llCopy->EUtil.copyTxt(item!!.no,this)
            }
        }

    }

    override fun getData(action: Int) {
        // The page comes from refreshlayout.curPage. keyWord is empty until a search is submitted,
        // and for status 1 it always stays empty because that header has no search box.
        ApiClient.instance.retrofit.create(OrderApi::class.java)
            .getAskList(status, refreshlayout!!.curPage, keyWord)
            .compose(NetworkScheduler.compose())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : RequestCallback<AskTaskData?>(null) {
                override fun success(data: AskTaskData?) {
                    // The action code is passed back unchanged, together with a possibly null
                    // list, so RefreshLayout can decide how to apply the page.
                    refreshlayout!!.notifySuccess(action,data?.askEveryoneSubViews)
                }

                override fun failure(statusCode: String?, msg: String?) {
                    this@MyAskTaskListActivity.showToast(msg!!)
                    refreshlayout!!.notifyFail()

                }

            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode==reUQEST_DETAIL&&resultCode== Activity.RESULT_OK) {
            refreshlayout!!.refresh()
        }
    }

    /**
     * The key both selects the config and decides which placeholder the reply replaces.
     */
    private fun getTipConfig(key:String){
        ApiClient.instance.retrofit.create(CommonApi::class.java)
            .getConfigs(key)
            .compose(NetworkScheduler.compose())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object :RequestCallback<ConfigsData?>(null){
                override fun success(data: ConfigsData?) {
                    if(key=="askAllCancleDay"){
                        tipContent=tipContent.replace("DAYS",data?.glConfigViews?.content!!)
                    }
                    if(key=="askAllMoreGold"){
                        tipContent=tipContent.replace("GOLD",data?.glConfigViews?.content!!)
                    }
                    // The tip shows only once neither placeholder remains. For example, if only
                    // askAllCancleDay has returned, GOLD is still present and the tip stays
                    // hidden, though its HTML is loaded anyway.
                    wvTip!!.setVisible(!tipContent.contains("DAYS")&&!tipContent.contains("GOLD"))
                    wvTip!!.loadDataWithBaseURL(null, tipContent, "text/html", "utf-8", null)

                }

                override fun failure(statusCode: String?, msg: String?) {
                    // On failure the placeholder stays in tipContent, so the tip remains hidden.
                    this@MyAskTaskListActivity.showToast(msg)
                }

            })
    }

}
