/*
 * Lists accounts fetched from the server in a pull-to-refresh list and fills a tip line with a day
 * count read from a server config. initView hands an adapter and this activity, as the data
 * listener, to the RefreshLayout, which asks for data through getData(action). getData loads the
 * list with the argument "2" and reports the result or failure back to the layout with the same
 * action. Tapping an item whose auditFlag is 1 opens the detail screen for a result, and an OK
 * result reloads the list with action 1. Both requests are bound to the DESTROY event, so their
 * callbacks stop with the activity.
 */
package com.miritra.ui.user.order

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.miritra.R
import com.miritra.api.CommonApi
import com.miritra.api.UserInfoApi
import com.miritra.base.BaseActivity
import com.miritra.base.expand.showToast
import com.miritra.base.network.ApiClient
import com.miritra.base.network.databean.RequestCallback
import com.miritra.base.widget.RefreshLayout
import com.miritra.bean.ConfigsData
import com.miritra.bean.TaobaoAccountBean
import com.miritra.bean.TaobaoAccountData
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler

class OrderReviewMainActivity @JvmOverloads constructor(private val layoutResId: Int = R.layout.activity_order_review_main) : BaseActivity(), RefreshLayout.OnDataListener{

    private var orderReviewAdapter: OrderReviewItemAdapter? = null;
    private var refreshlayout : RefreshLayout<TaobaoAccountBean>? = null;
    /**
     * Request code for the detail screen; onActivityResult reloads only when a result comes back
     * with this code.
     */
    private var REQUEST_DETAIL_COED:Int = 0X1E5;

    override fun getLayoutResId(): Int = layoutResId

    override fun initView() {
        setLeftBack();
        orderReviewAdapter = OrderReviewItemAdapter(arrayListOf());
        refreshlayout = findViewById(R.id.askRefreshlayout);
        // The layout gets the adapter and this activity as its data listener before refresh() is
        // called.
        refreshlayout!!.init(orderReviewAdapter!!, this);
        refreshlayout!!.showDividerLine(1f, false);
        refreshlayout!!.refresh();

        // Only accounts with audit flag 1 open the review detail
        orderReviewAdapter!!.setOnItemClickListener { adapter, view, position ->
            val taobao = orderReviewAdapter!!.getItem(position);
            // getItem can return null for a position outside the list, so the null check guards
            // the auditFlag read.
            if (taobao != null && taobao.auditFlag == 1)
                // The detail screen receives the account id under the "id" extra.
                startActivityForResult(Intent(this@OrderReviewMainActivity, OrderReviewDetailActivity::class.java)
                        .putExtra("id", taobao.id), REQUEST_DETAIL_COED);
        }
        refreshView();
    }


    private fun refreshView(){
        getTipInfo();
    }

    /**
     * The action is handed back unchanged to notifySuccess, so the layout treats the result as the
     * same kind of load that asked for it.
     */
    override fun getData(action: Int) {
        ApiClient.instance.retrofit.create(UserInfoApi::class.java)
                .getTaobaoAccountList("2")
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe( object : RequestCallback<TaobaoAccountData>(null){
                    override fun success(data: TaobaoAccountData?) {
                        // If data is null, a null list is passed on to the layout.
                        refreshlayout!!.notifySuccess(action, data?.taobaoAcountViews);
                    }

                    override fun failure(statusCode: String?, msg: String?) {
                        this@OrderReviewMainActivity.showToast(msg);
                        // notifyFail is called after the toast so the layout can end its loading
                        // state even when the request fails.
                        refreshlayout!!.notifyFail();
                    }
                })
    }

    private fun getTipInfo(){
        ApiClient.instance.retrofit.create(CommonApi::class.java)
                .getConfigs("taobaoAccountAuddintDay")
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<ConfigsData>(null){
                    override fun success(data: ConfigsData?) {
                        val info = data!!.glConfigViews!!;
                        // Every "DAY" in the string resource is replaced by the config content;
                        // with content "7", each "DAY" becomes "7".
                        findViewById<TextView>(R.id.tvOrderReviewTip).text =
                                getString(R.string.my_review_tip).replace("DAY", info.content!!);
                    }

                    override fun failure(statusCode: String?, msg: String?) {
                        showToast(msg);
                    }
                });
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled detail screen or any other request code leaves the list as it is.
        if (requestCode == REQUEST_DETAIL_COED && resultCode == Activity.RESULT_OK){
            getData(1);
        }
    }

}
