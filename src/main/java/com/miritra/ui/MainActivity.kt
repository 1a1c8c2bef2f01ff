/*
 * A full-screen activity that opens DemoActivity as soon as its view is set up. Its click handler
 * fetches a list from a public endpoint and shows either the item count or the error message in a
 * toast.
 */
package com.miritra.ui

import android.content.Intent
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import com.miritra.R
import com.miritra.api.DemoApi
import com.miritra.base.BaseActivity
import com.miritra.base.network.ApiClient
import com.miritra.base.network.databean.RequestCallback
import com.miritra.bean.WanAndroidData
import com.miritra.demo.DemoActivity
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler

class MainActivity(private val layoutResId: Int = R.layout.activity_main) : BaseActivity() {
    override fun getLayoutResId(): Int = layoutResId

    override fun initView() {
        // FLAG_FULLSCREEN hides the status bar for this window.
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        this.startActivity(Intent(this,DemoActivity::class.java))
    }

    /**
     * The view argument is ignored, and every click starts a new request.
     */
    fun onClick(v: View) {
        httpRequest()
    }


    private fun httpRequest() {
        // Unlike the other screens, this one builds Retrofit with an explicit base URL, and the
        // response is dropped once the activity is destroyed.
        ApiClient.instance
                .creatRetrofit("http://www.wanandroid.com/")
                .create(DemoApi::class.java)
                .getWanAndroidData()
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<WanAndroidData>(this) {
                    override fun success(data: WanAndroidData?) {
                        // data!! and datas!! throw if either is missing; a list of 20 items would
                        // show "success::20".
                        Toast.makeText(this@MainActivity, "success::" + data!!.datas!!.size + "", Toast.LENGTH_SHORT).show()
                    }

                    override fun failure(statusCode: String?, msg: String?) {
                        Toast.makeText(this@MainActivity, "failure::" + msg, Toast.LENGTH_SHORT).show()
                    }
                })
    }

}
