/*
 * Shows a detail page whose HTML is fetched by id rather than passed in the intent. It runs the
 * parent's setup first, then reads the "id" extra; a missing or empty id shows a toast and closes
 * the screen before any request. The returned recommendation content is handed to the parent's
 * loadContent, and the request is bound to end on DESTROY.
 */
package com.miritra.base.web

import com.miritra.api.LoginApi
import com.miritra.base.expand.showToast
import com.miritra.base.network.ApiClient
import com.miritra.base.network.databean.RequestCallback
import com.miritra.bean.WebViewDetailData
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler

class DetailWebViewActivity: PublicWebViewActivity() {

    private var id: String ?= null

    override fun initView() {
        // The parent's setup runs first, so the web view exists before loadContent is called
        // later.
        super.initView()
        id = intent.getStringExtra("id")
        if(id.isNullOrEmpty()){
            showToast(this,"内容不存在")
            finish()
            // Returning here keeps getDetail from running with a null id after finish.
            return
        }
        getDetail()
    }

    private fun getDetail() {
        ApiClient.instance
                .retrofit.create(LoginApi::class.java)
                .getWebViewDetail(id).compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<WebViewDetailData>(null) {
                    override fun success(data: WebViewDetailData?) {
                        // A null body or missing content still reaches loadContent as null.
                        loadContent(data?.glRecommendView?.content)
                    }

                    override fun failure(statusCode: String?, msg: String?) {
                        showToast(this@DetailWebViewActivity,msg!!)
                    }

                })
    }
}
