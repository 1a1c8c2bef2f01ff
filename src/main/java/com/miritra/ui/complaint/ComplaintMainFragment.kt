/*
 * Shows a paged, searchable list of appeal entries and opens a detail screen for the one tapped.
 * initView creates the adapter, passes it and this fragment as data listener to RefreshLayout,
 * starts a refresh and then adds a search header. getData requests the page at
 * refreshLayout.curPage filtered by keyWord and reports back through notifySuccess or notifyFail
 * with the same action value. Detail screens are started for a result, and an OK result for
 * START_RECOMMINT_REQUEST_CODE triggers a fresh reload.
 */
package com.miritra.ui.complaint

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import butterknife.BindView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.miritra.R
import com.miritra.api.OrderApi
import com.miritra.base.BaseFragment
import com.miritra.base.expand.showToast
import com.miritra.base.network.ApiClient
import com.miritra.base.network.databean.RequestCallback
import com.miritra.base.widget.RefreshLayout
import com.miritra.bean.ComplaintData
import com.miritra.ui.task.flow.MyFlowTaskStartDetailActivity
import com.miritra.ui.task.payment.MyPaymentTaskDetailActivity
import com.miritra.util.EUtil
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler

class ComplaintMainFragment : BaseFragment(), RefreshLayout.OnDataListener{

    private val layoutResId = R.layout.fragment_complaint_main
    var  etSearch:EditText?=null
    /**
     * Search term sent with every page request, replaced only when the header search box fires its
     * done action.
     */
    var keyWord: String = ""

    /**
     * Set in initView; the listeners dereference it with !!, so they rely on initView having run
     * first.
     */
    private var complaintItemAdapter:ComplaintItemAdapter?=null

    @BindView(R.id.refreshLayout)
    lateinit var refreshLayout: RefreshLayout<ComplaintData.TaskAppealViewsBean>


    override fun getLayoutResId(): Int {
        return layoutResId
    }

    override fun initView() {
        complaintItemAdapter=ComplaintItemAdapter(ArrayList())
        // The adapter and listener are handed over before refresh() starts the first load.
        refreshLayout.init(complaintItemAdapter!!,this)
        refreshLayout.refresh()

        // The search header is inflated without a parent and attached to the list through
        // addHeadView.
        val view = layoutInflater.inflate(R.layout.widget_list_search, null)
        etSearch=view.findViewById(R.id.etSearch)

        etSearch!!.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView, actionId: Int, keyEvent: KeyEvent?): Boolean {
                // Only the done action searches, and it calls getData(1) directly with the current
                // curPage. Returning false leaves the editor action to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    keyWord = view.text.toString()
                    getData(1)
                }
                return false
            }

        })

        refreshLayout.addHeadView(view)

        // Any row's copy area passes that row's task number and the host activity to
        // EUtil.copyTxt.
        complaintItemAdapter!!.setOnItemChildClickListener(BaseQuickAdapter.OnItemChildClickListener{ adapter, view, position ->
            var item: ComplaintData.TaskAppealViewsBean? =complaintItemAdapter!!.getItem(position)

            when(view.id){
                R.id.llCopy->{
                    EUtil.copyTxt(item!!.no,activity!!)
                }
            }

        })

        complaintItemAdapter!!.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                var item = complaintItemAdapter!!.getItem(position)!!
                // Picks the detail screen by type; a type outside 1 to 4 opens nothing.
                when(item!!.type){
                    1->{//流量
                        // The flow detail screen receives taskSubId under both the id and
                        // taskSubId keys.
                        startActivityForResult(Intent(context,MyFlowTaskStartDetailActivity::class.java)
                                .putExtra("id", item!!.taskSubId)
                                .putExtra("taskSubId", item!!.taskSubId), START_RECOMMINT_REQUEST_CODE)
                    }
                    2->{
                        // complainType becomes 5 when reviewType is 2, otherwise it stays the
                        // item's type, 2; for example reviewType 1 sends 2.
                        val complaintType = if(item!!.reviewType==2){
                            5
                        }else{
                            item!!.type
                        }
                        startActivityForResult(Intent(context,MyPaymentTaskDetailActivity::class.java)
                                .putExtra("id", item!!.taskSubId)
                                .putExtra("complainType", complaintType)
                                .putExtra("entityId", item!!.entityId)
                                .putExtra("taskSubId", item!!.taskSubId), START_RECOMMINT_REQUEST_CODE)
                    }
                    // Types 3 and 4 pass their own type as complainType with no reviewType
                    // override.
                    3,
                    4->{
                        startActivityForResult(Intent(context,MyPaymentTaskDetailActivity::class.java)
                                .putExtra("id", item!!.taskSubId)
                                .putExtra("complainType", item.type)
                                .putExtra("entityId", item!!.entityId)
                                .putExtra("taskSubId", item!!.taskSubId), START_RECOMMINT_REQUEST_CODE)
                    }
                }
            }
        })
    }

    /**
     * Request code shared by every detail screen this list opens, so onActivityResult cannot tell
     * which type returned.
     */
    var START_RECOMMINT_REQUEST_CODE=8675

    @SuppressLint("CheckResult")
    override fun getData(action: Int) {
        // A new OrderApi is created on each call, and the subscription is dropped once the
        // fragment reaches DESTROY.
        ApiClient.instance.retrofit
                .create(OrderApi::class.java)
                .getComplaintList(refreshLayout.curPage,keyWord)
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this@ComplaintMainFragment, FragmentEvent.DESTROY)
                .subscribe(object : RequestCallback<ComplaintData>(null) {
                    override fun success(data: ComplaintData?) {
                        // A null response body passes null as the list, together with the caller's
                        // action.
                        refreshLayout.notifySuccess(action,data?.taskAppealViews)
                    }
                    override fun failure(statusCode: String?, msg: String?) {
                        // The server message is shown before notifyFail so the refresh layout can
                        // leave its loading state.
                        context!!.showToast(msg!!)
                        refreshLayout.notifyFail()
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads only when the result is OK and the request code matches.
        if(resultCode== Activity.RESULT_OK){
            if(requestCode==START_RECOMMINT_REQUEST_CODE){
                refreshLayout.refresh()
            }
        }
    }

    /**
     * Lets outside callers force the same reload as a pull-to-refresh.
     */
    override fun callRefreshView() {
        refreshLayout.refresh()
    }
}
