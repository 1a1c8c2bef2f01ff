/*
 * Opens a web page for a named example by looking up its URL in a JSON object that is fetched from
 * CommonApi.getExampleUrls and cached in the companion field allDatas. getData uses the cache when
 * it is set. Otherwise it fetches the object, stores the "allDatas" object found under "data", and
 * then opens the page. startWebView launches PublicWebViewActivity with "title" and "url" extras.
 * When the URL is null or empty, it shows a toast and calls requestAgain, which only reloads the
 * cache so that a later tap can succeed. Every request is tied to the activity's DESTROY event.
 */
package com.miritra.tool

import android.content.Intent
import android.widget.Toast
import com.miritra.api.CommonApi
import com.miritra.base.BaseActivity
import com.miritra.base.expand.showToast
import com.miritra.base.network.ApiClient
import com.miritra.base.web.PublicWebViewActivity
import com.miritra.util.LogUtil
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import okhttp3.ResponseBody
import org.json.JSONObject

class ExampleUrlUtil {

    companion object {
        /**
         * Shared cache for the whole process. It stays null until a response is parsed; once it is
         * set, getData does not fetch again, and only the onNext handlers below replace it.
         */
        var allDatas: JSONObject? = null

        fun getData(activity: BaseActivity, urlName: String, title: String = "详情") {
            // An empty name shows a toast carrying the calling activity's class name and sends no
            // request.
            if (urlName.isEmpty()) {
                activity.showToast("请提供名称" + activity.javaClass.simpleName)
                return
            }
            LogUtil.e("ClickUrl=$urlName")
            // optString gives "" for a key that is absent, and startWebView treats that as a
            // missing link.
            allDatas?.let {
                startWebView(activity, it.optString(urlName), title)
                // Returns from getData itself, because let is inline; this skips the network
                // request.
                return
            }
            ApiClient.instance.retrofit.create(CommonApi::class.java)
                    .getExampleUrls()
                    .compose(NetworkScheduler.compose())
                    .bindUntilEvent(activity, ActivityEvent.DESTROY)
                    .subscribe(object : Observer<ResponseBody> {
                        override fun onComplete() {

                        }

                        override fun onSubscribe(d: Disposable) {

                        }

                        override fun onNext(t: ResponseBody) {
                            try {
                                val string = String(t.bytes())
                                val jsonObject = JSONObject(string)
                                // If "data" is absent, the chained call throws and allDatas keeps
                                // its old value. If only "allDatas" is absent, allDatas becomes
                                // null and the !! on the next line throws. In both cases the catch
                                // below only prints the error and no page opens.
                                allDatas = jsonObject.optJSONObject("data").optJSONObject("allDatas")
                                startWebView(activity, allDatas!!.optString(urlName), title)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        // Network errors are ignored, so the user sees nothing when the fetch
                        // fails.
                        override fun onError(e: Throwable) {

                        }
                    })
        }

        fun startWebView(activity: BaseActivity, url: String?, title: String) {
            try {
                // Covers both null and "". The toast is shown and the cache is reloaded, but no
                // page opens on this call.
                if (url.isNullOrEmpty()) {
                    Toast.makeText(activity, "链接不存在,请重试!", Toast.LENGTH_SHORT).show()
                    requestAgain(activity)
                    return
                }
                activity.startActivity(Intent(activity, PublicWebViewActivity::class.java)
                        .putExtra("title", title)
                        .putExtra("url", url))
            } catch (e: Exception) {
                // Any exception from building the Intent or starting the activity is swallowed.
                return
            }
        }

        /**
         * Fetches the same URL set as getData but opens nothing; it only refreshes allDatas for
         * the next getData call.
         */
        fun requestAgain(activity: BaseActivity) {
            ApiClient.instance.retrofit.create(CommonApi::class.java)
                    .getExampleUrls()
                    .compose(NetworkScheduler.compose())
                    .bindUntilEvent(activity, ActivityEvent.DESTROY)
                    .subscribe(object : Observer<ResponseBody> {
                        override fun onComplete() {

                        }

                        override fun onSubscribe(d: Disposable) {

                        }

                        override fun onNext(t: ResponseBody) {
                            try {
                                val string = String(t.bytes())
                                val jsonObject = JSONObject(string)
                                allDatas = jsonObject.optJSONObject("data").optJSONObject("allDatas")
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        override fun onError(e: Throwable) {

                        }
                    })
        }
    }


}
