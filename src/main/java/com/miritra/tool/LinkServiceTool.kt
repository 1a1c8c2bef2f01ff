/*
 * Contacts customer service, through EUtil.openQQ for type 1 and EUtil.callDial for type 2, using
 * a value read from CommonApi.getConfigs and cached in this object's two fields. When the cached
 * value is non-empty it is used at once. Otherwise a config request is sent with the matching key,
 * and the key in the response decides which field is filled and which action follows.
 */
package com.miritra.tool

import com.miritra.api.CommonApi
import com.miritra.base.expand.showToast
import com.miritra.base.network.ApiClient
import com.miritra.base.network.databean.RequestCallback
import com.miritra.bean.ConfigsData
import com.miritra.util.EUtil
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler

object LinkServiceTool {

    /**
     * An empty string means "not fetched yet" and triggers a request on the next call.
     */
    private var linkQQ: String = "";       //联系客服QQ

    private var linkPhone: String = "";    //联系客服电话

    fun linkService(activity: RxAppCompatActivity, type: Int) {
        // A type other than 1 or 2 leaves key empty, yet the request below is still sent with "".
        var key = ""
        when (type) {
            1 -> {
                key = "integralFlowerRatio"
                if (linkQQ.isNotEmpty())
                    // Returns EUtil.openQQ's result from linkService, which skips the request.
                    return EUtil.openQQ(activity, linkQQ)
            }
            2 -> {
                key = "integralRatio"
                if (linkPhone.isNotEmpty())
                    return EUtil.callDial(activity, linkPhone)
            }
        }
        ApiClient.instance.retrofit.create(CommonApi::class.java)
                .getConfigs(key)
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(activity, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<ConfigsData>(null) {
                    override fun success(data: ConfigsData?) {
                        val glConfigViews = data!!.glConfigViews!!
                        // The branch follows the key in the response, not the type argument.
                        if ("integralFlowerRatio" == glConfigViews.key) {
                            // An empty content is stored as "", so the next call fetches again.
                            linkQQ = glConfigViews.content!!
                            if (linkQQ.isNotEmpty()) EUtil.openQQ(activity, linkQQ)
                        } else if ("integralRatio" == glConfigViews.key) {
                            linkPhone = glConfigViews.content!!
                            if (linkPhone.isNotEmpty()) EUtil.callDial(activity, linkPhone)
                        }
                    }

                    override fun failure(statusCode: String?, msg: String?) {
                        // On failure only the message is toasted; the cached fields stay
                        // unchanged.
                        activity.showToast(msg)
                    }

                })

    }
}
