/*
 * Fetches server-driven prompts for an activity (a notice, an app-update offer, a first-order
 * prompt, a pending-review prompt and an order-list hint) and shows each one as a tip dialog. The
 * dialog's confirming choice either reports the notice as seen, starts an update download through
 * AppUpdater, or opens a payment task screen. Each public method builds a request from CommonApi
 * and binds it to the activity's DESTROY event; only success is acted on, and failures are
 * ignored. The four message prompts share idsList, so a prompt id this instance has already shown
 * is skipped, whichever method fetched it.
 */
package com.miritra.tool

import android.content.Intent
import com.king.app.updater.AppUpdater
import com.miritra.R
import com.miritra.api.CommonApi
import com.miritra.base.BaseActivity
import com.miritra.base.network.ApiClient
import com.miritra.base.network.databean.RequestCallback
import com.miritra.bean.AdviceData
import com.miritra.bean.MsgData
import com.miritra.bean.UpdateInfoData
import com.miritra.ui.task.payment.MyPaymentTaskDetailActivity
import com.miritra.ui.task.payment.MyPaymentTaskListActivity
import com.miritra.ui.task.payment.MyPaymentToCommentActivity
import com.miritra.util.DialogUtils
import com.miritra.util.EUtil
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler

/**
 * 公告弹框和更新弹框
 */
class NoticeDialogUpdateHelper {

    /**
     * Ids of prompts already shown by this instance, used by updateForceInfoMsg, getFastOrderMsg,
     * getFastCommentMsg and getOrderCancelMsg; the update dialog does not use it. It lives only in
     * memory, so a new helper instance shows the same ids again. An id is added just before its
     * dialog is shown, and only when its content is non-empty.
     */
    var idsList = ArrayList<String>()

    /**
     * 公告弹框
     */
    fun updateForceInfoMsg(activity: BaseActivity) {
        // The outer try catches exceptions raised while creating or subscribing to the request;
        // exceptions thrown inside the callback are caught by the inner try instead.
        try {
            val observable = ApiClient.instance.retrofit.create(CommonApi::class.java)
                .updateForceInfoMsg()
                .compose(NetworkScheduler.compose())

            // Binding to DESTROY disposes the subscription when the activity is destroyed, so the
            // callback does not fire after that.
            observable.bindUntilEvent(activity, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<AdviceData?>(null) {
                    override fun success(data: AdviceData?) {
                        try {
                            // A null response body, or further down a null item id, throws here
                            // and is caught by the inner try, so no dialog appears and nothing is
                            // recorded.
                            val item = data!!.glRecommendView
                            val content = item?.content
                            if (item != null) {
                                val id = item.id!!
                                // Skips any id this instance has already shown; for example, if
                                // getFastOrderMsg already showed id "7", a notice with id "7" is
                                // not shown.
                                if (idsList.contains(id)) return
                                // Empty or null content shows nothing and leaves the id
                                // unrecorded, so a later fetch with the same id and non-empty
                                // content still shows.
                                if (!content.isNullOrEmpty()) {
                                    idsList.add(id)
                                    DialogUtils.showTipDialog(activity, true, R.drawable.pop_gonggao_big_icon, "",
                                        item.content!!, "", "知道了", false, object : DialogUtils.PublicDialogListener {
                                            override fun dialogOption(option: Boolean) {
                                                if (option) {
                                                    // Only the confirming choice reports the notice as
                                                    // seen; when the listener gets false, nothing is
                                                    // sent.
                                                    addSeeAdvice(activity,item.id)
                                                }
                                            }
                                        })
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    // Server or network failures are ignored: no dialog is shown, nothing is
                    // retried and no id is recorded.
                    override fun failure(statusCode: String?, msg: String?) {}
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    //知道了客户端显示
    internal fun addSeeAdvice(activity: BaseActivity,ids: String?) {
        // Reports the notice id to the server as seen. The id may be null and is passed as is. The
        // response and any failure are ignored, and the call is dropped if the activity is
        // destroyed first.
        val observable =
            ApiClient.instance.retrofit.create(CommonApi::class.java)
                .addSeeAdvice(ids)
                .compose(NetworkScheduler.compose())

        observable.bindUntilEvent(activity, ActivityEvent.DESTROY)
            .subscribe(object : RequestCallback<Any?>(null) {
                override fun failure(statusCode: String?, msg: String?) {}

                override fun success(data: Any?) {
                }
            })
    }


    /**
     * 更新弹框
     */
    fun getUpdateInfoMsg(activity: BaseActivity) {
        // Sends the installed version code, as a string, with the request.
        val observable =
            ApiClient.instance.retrofit.create(CommonApi::class.java)
                .getUpdateInfoMsg(EUtil.getVersionCode(activity).toString())
                .compose(NetworkScheduler.compose())

        observable.bindUntilEvent(activity, ActivityEvent.DESTROY)
            .subscribe(object : RequestCallback<UpdateInfoData?>(null) {
                override fun success(data: UpdateInfoData?) {
                    val item = data!!.glAppVersionView
                    val itemVersion = item?.ver
                    val version = EUtil.getVersionCode(activity)
                    // The dialog is offered on any mismatch with the installed version code, not
                    // only a higher one, and also when the server gives no version. For example,
                    // installed 12 and server 13 shows it, while server 12 does not. A missing url
                    // still suppresses it below.
                    if (itemVersion == null || (itemVersion != version)) {
                        val content = item?.desc
                        val url = item?.url
                        if (!url.isNullOrEmpty()) {
                            // A null description becomes an empty message rather than blocking the
                            // dialog.
                            showAppUpdateDialog(activity, content ?: "", url)
                        }
                    }
                }

                override fun failure(statusCode: String?, msg: String?) {}
            })
    }

    /**
     * APP主动更新弹窗
     */
    private fun showAppUpdateDialog(activity: BaseActivity, content: String, url: String) {
        // The confirming choice hands the url to AppUpdater, which downloads the update; the other
        // choice does nothing.
        DialogUtils.showTipDialog(activity, true, R.drawable.pop_new_icon, "更新提示", content, "", "立即更新", false, object : DialogUtils.PublicDialogListener {
            override fun dialogOption(option: Boolean) {
                if (option) {
                    AppUpdater(activity, url).start()
                }
            }
        })
    }

    /**
     * 获取上单首条文案
     */
    fun getFastOrderMsg(activity: BaseActivity) {
        try {
            val observable = ApiClient.instance.retrofit.create(CommonApi::class.java)
                .getFastOrderMsg()
                .compose(NetworkScheduler.compose())

            observable.bindUntilEvent(activity, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<MsgData?>(null) {
                    override fun success(data: MsgData?) {
                        try {
                            val item = data!!.glRecommendView
                            val content = item?.content

                            // Follows the same dedup and empty-content rules as the notice prompt,
                            // against the same shared idsList.
                            if (item != null) {
                                val id = item.id!!
                                if (idsList.contains(id)) return
                                if (!content.isNullOrEmpty()) {
                                    idsList.add(id)
                                    DialogUtils.showTipDialog(activity, true, R.drawable.pop_gonggao_big_icon, "",
                                        item.content!!, "", "立刻下单", false, object : DialogUtils.PublicDialogListener {
                                            override fun dialogOption(option: Boolean) {
                                                if (option) {
                                                    val intent = Intent(activity, MyPaymentTaskDetailActivity::class.java)
                                                    // Opens the task detail screen with the prompt's
                                                    // enittyId as the "id" extra; item.id is only used
                                                    // for dedup.
                                                    activity.startActivity(intent.putExtra("id", item.enittyId))
                                                }
                                            }
                                        })
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun failure(statusCode: String?, msg: String?) {}
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 获取待评价文案
     */
    fun getFastCommentMsg(activity: BaseActivity) {
        try {
            val observable =
                ApiClient.instance.retrofit.create(CommonApi::class.java)
                    .getFastCommentMsg()
                    .compose(NetworkScheduler.compose())

            observable.bindUntilEvent(activity, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<MsgData?>(null) {
                    override fun success(data: MsgData?) {
                        try {
                            val item = data!!.glRecommendView
                            val content = item?.content

                            if (item != null) {
                                val id = item.id!!
                                if (idsList.contains(id)) return
                                if (!content.isNullOrEmpty()) {
                                    idsList.add(id)
                                    DialogUtils.showTipDialog(activity, true, R.drawable.pop_gonggao_big_icon, "",
                                        item.content!!, "", "立刻评价", false, object : DialogUtils.PublicDialogListener {
                                            override fun dialogOption(option: Boolean) {
                                                if (option) {
                                                    // Both screens are started in this order with the
                                                    // same enittyId: the detail screen first, then the
                                                    // comment screen.
                                                    activity.startActivity(Intent(activity, MyPaymentTaskDetailActivity::class.java).putExtra("id", item.enittyId))
                                                    activity.startActivity(Intent(activity, MyPaymentToCommentActivity::class.java).putExtra("id", item.enittyId))
                                                }
                                            }
                                        })
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun failure(statusCode: String?, msg: String?) {}
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 获取订单列表的提示
     */
    fun getOrderCancelMsg(activity: BaseActivity, type: Int) {
        try {
            // The type argument is forwarded to the request unchanged.
            val observable =
                ApiClient.instance.retrofit.create(CommonApi::class.java)
                    .getOrderCancelMsg(type)
                    .compose(NetworkScheduler.compose())

            observable.bindUntilEvent(activity, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<MsgData?>(null) {
                    override fun success(data: MsgData?) {
                        try {
                            val item = data!!.glRecommendView
                            val content = item?.content

                            if (item != null) {
                                val id = item.id!!
                                if (idsList.contains(id)) return
                                if (!content.isNullOrEmpty()) {
                                    idsList.add(id)
                                    DialogUtils.showTipDialog(activity, true, R.drawable.pop_gonggao_big_icon, "",
                                        item.content!!, "", "知道了", false, object : DialogUtils.PublicDialogListener {
                                            override fun dialogOption(option: Boolean) {
                                                if (option) {
                                                    // Confirming opens the task list with status 2 and
                                                    // title 已取消 as extras; unlike the order and comment
                                                    // prompts, it does not use item.enittyId.
                                                    activity.startActivity(Intent(activity, MyPaymentTaskListActivity::class.java)
                                                        .putExtra("status", 2).putExtra("title", "已取消"))
                                                }
                                            }
                                        })
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun failure(statusCode: String?, msg: String?) {}
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
