/*
 * Demo screen where each button fires one Retrofit request, each handled by a different callback
 * base type, and the outcome is shown in a toast. Every request is built from an ApiClient
 * Retrofit instance and run through NetworkScheduler.compose(). It is then bound with
 * bindUntilEvent so it is dropped on DESTROY. Finally it is subscribed with an anonymous callback
 * that overrides success and failure. Pressing the keyboard search key shows the typed text.
 */
package com.miritra.demo

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import butterknife.BindView
import butterknife.OnClick

import com.miritra.R
import com.miritra.api.DemoApi
import com.miritra.base.BaseFragment
import com.miritra.base.expand.showToast
import com.miritra.base.expand.encodeMd5
import com.miritra.base.network.ApiClient
import com.miritra.base.network.basebean.RequestBaseCallback
import com.miritra.base.network.databean.RequestCallback
import com.miritra.base.network.nativebean.ApiResponse
import com.miritra.bean.WanAndroidBaseData
import com.miritra.bean.WanAndroidData
import com.miritra.bean.WanAndroidResData
import com.miritra.util.LogUtil
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler

class NetworkDemoFragment : BaseFragment() {

    @BindView(R.id.etSearch)
    lateinit var etSearch: EditText

    @BindView(R.id.tvTest)
    lateinit var tvTest: TextView

    private val layoutResId = R.layout.demo_fragment_network_demo
    override fun getLayoutResId() = layoutResId

    override fun initView() {
        // Returning false leaves the event unconsumed, so the editor's default action handling
        // still runs after the toast.
        etSearch.setOnEditorActionListener(TextView.OnEditorActionListener { view, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // activity!! throws if the fragment is no longer attached when the search key is
                // pressed.
                showToast(activity!!, view.text.toString())
            }
            return@OnEditorActionListener false
        })
    }

    @OnClick(
        R.id.btn1,
        R.id.btn2,
        R.id.btn3,
        R.id.btn4,
        R.id.btn5
    )
    fun onViewClick(view: View) {
        when (view.id) {
            R.id.btn1 -> {
                getData1()
            }
            R.id.btn2 -> {
                getData2()
            }
            R.id.btn3 -> {
                getData3()
            }
            R.id.btn4 -> {
                getData4("demo_user", "demo_password")
            }
        }
    }

    /**
     * Uses the Retrofit instance held by ApiClient.instance and an ApiResponse callback, whose
     * success receives a non-null WanAndroidResData.
     */
    private fun getData1() {
        val demoApi = ApiClient.instance.retrofit.create(DemoApi::class.java)
        demoApi.getWanAndroidResData()
            .compose(NetworkScheduler.compose())
            .bindUntilEvent(this, FragmentEvent.DESTROY)
            .subscribe(object : ApiResponse<WanAndroidResData>(context!!) {
                override fun success(data: WanAndroidResData) {
                    Toast.makeText(
                        activity,
                        "成功:${data.data!!.datas!!.size}",
                        Toast.LENGTH_SHORT
                    )
                        .show()
                    // getOrNull(5) logs the sixth item, or null when the list holds five or fewer,
                    // so a short list does not throw here.
                    LogUtil.printObj(data.data!!.datas!!.getOrNull(5))
                }

                override fun failure(statusCode: String?, msg: String?) {
                    Toast.makeText(activity, "错误:${msg}", Toast.LENGTH_SHORT)
                        .show()
                }
            })
    }

    /**
     * Builds a Retrofit for the given base URL on each call and handles the result with
     * RequestBaseCallback, whose success gets the whole WanAndroidBaseData.
     */
    private fun getData2() {
        ApiClient.instance.creatRetrofit("http://www.wanandroid.com/")
            .create(DemoApi::class.java)
            .getWanAndroidBaseData()
            .compose(NetworkScheduler.compose())
            .bindUntilEvent(this, FragmentEvent.DESTROY)
            .subscribe(object : RequestBaseCallback<WanAndroidBaseData>(context!!) {
                override fun success(data: WanAndroidBaseData) {
                    Toast.makeText(
                        activity,
                        "成功:${data.data!!.datas!!.size}",
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }

                override fun failure(statusCode: String?, msg: String?) {
                    Toast.makeText(activity, "错误:${msg}", Toast.LENGTH_SHORT)
                        .show()
                }
            })
    }

    private fun getData3() {
        ApiClient.instance.creatRetrofit("http://www.wanandroid.com/")
            .create(DemoApi::class.java)
            .getWanAndroidData()
            .compose(NetworkScheduler.compose())
            .bindUntilEvent(this, FragmentEvent.DESTROY)
            .subscribe(object : RequestCallback<WanAndroidData>(context!!) {
                // RequestCallback passes the payload as nullable, so the data!! below throws
                // inside success when it is null.
                override fun success(data: WanAndroidData?) {
                    Toast.makeText(
                        activity,
                        "成功:${data!!.datas!!.size}",
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }

                override fun failure(statusCode: String?, msg: String?) {
                    Toast.makeText(activity, "错误:${msg}", Toast.LENGTH_SHORT)
                        .show()
                }
            })
    }

    /**
     * The password goes through encodeMd5 before register; the !! throws if encodeMd5 returns
     * null. Only the response's msg field is shown on success.
     */
    private fun getData4(userName: String, password: String) {
        ApiClient.instance.creatRetrofit("http://192.168.137.1:8080/user/")
            .create(DemoApi::class.java)
            .register(userName, encodeMd5(password)!!)
            .compose(NetworkScheduler.compose())
            .bindUntilEvent(this, FragmentEvent.DESTROY)
            .subscribe(object : ApiResponse<WanAndroidResData>(context!!) {
                override fun success(data: WanAndroidResData) {
                    Toast.makeText(activity, "成功:${data.msg}", Toast.LENGTH_SHORT)
                        .show()
                }

                override fun failure(statusCode: String?, msg: String?) {
                    Toast.makeText(activity, "错误:${msg}", Toast.LENGTH_SHORT)
                        .show()
                }
            })
    }
}
