/*
 * Shows a paged list of feedback items, opens an item's images, and goes to the add-feedback
 * screen. The RefreshLayout set up in initView drives loading by calling getData with an action
 * code. getData fetches page curPage in pages of 20 and returns the result to the layout through
 * notifySuccess or notifyFail, along with that action. onResume calls refresh each time the screen
 * returns, so the list reloads after AddFeedbackActivity closes. onResume and getData read
 * refreshlayout with !!, so initView must run first.
 */
package com.miritra.ui.user.feedback

import android.content.Intent
import android.view.View
import com.miritra.R
import com.miritra.api.UserInfoApi
import com.miritra.base.BaseActivity
import com.miritra.base.expand.showToast
import com.miritra.base.network.ApiClient
import com.miritra.base.network.databean.RequestCallback
import com.miritra.base.widget.RefreshLayout
import com.miritra.bean.FeedbackData
import com.miritra.bean.FeedbackItemBean
import com.miritra.util.EUtil
import com.miritra.util.LogUtil
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler

class FeedbackMainActivity(private val layoutResId: Int = R.layout.activity_feedback_main) : BaseActivity() , RefreshLayout.OnDataListener , FeedbackItemAdapter.OnImageClickListener{

    private var  refreshlayout:RefreshLayout<FeedbackItemBean>? = null
    private var  adapter :FeedbackItemAdapter? = null
    override fun getLayoutResId(): Int {
        return layoutResId;
    }

    /**
     * Opens a viewer on the tapped item's image list at position, and keeps the returned handle in
     * iwHelper.
     */
    override fun onImageClick(data: List<String>, position: Int) {
        iwHelper = EUtil.showImgs(this, data, position)
    }

    override fun initView() {
            setLeftBack()


        // The adapter starts empty, and this activity is its image click listener.
        adapter = FeedbackItemAdapter(ArrayList<FeedbackItemBean>(),this)
        refreshlayout = findViewById(R.id.feedbackRefreshlayout)
            refreshlayout!!.init(adapter!!,this)
            refreshlayout!!.showDividerLine(10f)
    }

    override  fun onResume(){
        super.onResume()
        refreshlayout!!.refresh()
    }



    override fun getData(action: Int) {
        val api = ApiClient.instance.retrofit.create(UserInfoApi::class.java);
        // The page number is read from the layout each time a request is built, so paging state
        // lives in the layout, not here.
        var observable = api.getFeedbackList(refreshlayout!!.curPage,20).compose(NetworkScheduler.compose());
        observable.bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object :RequestCallback<FeedbackData>(null){
                override fun success(data: FeedbackData?) {
                    LogUtil.printObj(data)
                   // A null response passes a null list to notifySuccess.
                   refreshlayout!!.notifySuccess(action,data?.glFeedbackViews)
                }

                override fun failure(statusCode: String?, msg: String?) {
                    showToast(msg!!)
                    refreshlayout!!.notifyFail()
                }

            });
    }

    fun  onClick(view : View){
        if(view.id== R.id.rllAddFeedback){
            //跳转页面
            startActivity(Intent(this,AddFeedbackActivity::class.java))
        }
    }

}
