/*
 * Shows one advance-payment task, loaded by the id passed in the intent, and lets the user act on
 * it. initView reads the intent extras and calls getDetail. On success, getDetail stores the task
 * and its search and day sub-objects, then calls refreshView. refreshView fills the fixed fields,
 * calls changeViews to pick the search-method section, and ends with updateTaskDay. updateTaskDay
 * builds the day list and the status-dependent buttons, then calls complaintStatus, which shows a
 * complaint panel only when a complainType extra was passed. Child screens are opened for a
 * result, and onActivityResult reloads the detail; the cancel calls report RESULT_OK back to the
 * caller.
 */
package com.miritra.ui.task.payment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.Toast

import com.miritra.R
import com.miritra.api.OrderApi
import com.miritra.base.BaseActivity
import com.miritra.base.expand.formatMoney
import com.miritra.base.expand.loadImg
import com.miritra.base.expand.gone
import com.miritra.base.expand.visible
import com.miritra.base.expand.invisible
import com.miritra.base.expand.showToast
import com.miritra.base.network.ApiClient
import com.miritra.base.network.databean.RequestCallback
import com.miritra.bean.AdvancePaymentDetailData
import com.miritra.tool.ExampleUrlUtil
import com.miritra.ui.task.review.MyReviewTaskDetailActivity
import com.miritra.util.DialogUtils
import com.miritra.util.EUtil
import com.miritra.util.FileUtil
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler

import kotlinx.android.synthetic.main.activity_my_payment_detail.*

class MyPaymentTaskDetailActivity(private val layoutResId: Int = R.layout.activity_my_payment_detail) : BaseActivity() {

    // Task id from the "id" extra. It is the only extra initView requires, and getDetail, the
    // cancel dialog and every child screen assert or pass it.
    var id: String? = null
    // Falls back to an empty string when the extra is absent. Only the type-4 complaint button and
    // cancelAskEveryoneTask read it, and the button checks for emptiness first.
    var entityId: String = ""
    // -1 means normal mode. Any other value turns on complaint mode: complaintStatus hides the
    // countdown and shows the complaint panel, and clicks on day items and on the submit-comment
    // item are ignored.
    var complainType = -1
    // Read only by cancelAndReturnMoney, which asserts it is non-null.
    var taskSubId: String? = null
    override fun getLayoutResId(): Int {
        return layoutResId
    }

    // Stays null until the first successful getDetail; onClick treats null as a signal to reload
    // instead of acting.
    var bean: AdvancePaymentDetailData.AdvancePayEntitySubViewBean? = null
    // This field and payEntitySubDaysViews are re-copied from bean on every successful load.
    var payEntitySubSearchView: AdvancePaymentDetailData.PayEntitySubSearchViewBean? = null
    var payEntitySubDaysViews: List<AdvancePaymentDetailData.PayEntitySubDaysViews>? = null

    override fun initView() {
        setLeftBack()
        id = intent.getStringExtra("id")

        // Each extra is read inside its own try block that discards any exception, so a failed
        // read keeps the field's default.
        try {
            complainType = intent.getIntExtra("complainType", -1)
        } catch (e: Exception) {

        }
        try {
            entityId = intent.getStringExtra("entityId") ?: ""
        } catch (e: Exception) {

        }
        try {
            taskSubId = intent.getStringExtra("taskSubId")
        } catch (e: Exception) {

        }

        // Only a missing id closes the screen; the other extras may be absent.
        if (id == null) {
            showToast("订单详情不存在")
            finish()
            return
        }

        itemThroughTrainTip.showTextViewExampleTip(View.OnClickListener { ExampleUrlUtil.getData(this, "throughTrain") }, "[直通车任务流程]")
        itemTaoCodeTip.showTextViewExampleTip(View.OnClickListener { ExampleUrlUtil.getData(this, "payTaobaoOrder") }, "[淘口令任务流程]")
        getDetail()
    }


    private fun refreshView() {
        if (bean == null) return
        val detail = bean!!
        changeViews()
        // countDownTime is taken as seconds: 90 becomes 90000 ms. When it reaches zero, the screen
        // returns RESULT_OK and closes.
        countDownView.start(detail.countDownTime * 1000L)
        countDownView.setOnCountdownEndListener {
            setResult(Activity.RESULT_OK)
            showToast("任务超时")
            finish()
        }
        tvTaskNO.text = "任务编号:${detail.no}"
        // More than one day entry gives the multi-day label; for example, 3 entries show "多日任务". A
        // null list or a single entry gives the same-day label.
        if (payEntitySubDaysViews != null) {
            if (payEntitySubDaysViews!!.size > 1) itemTaskType.setInfoPink("多日任务")
            else itemTaskType.setInfoPink("当日任务")
        } else {
            itemTaskType.setInfoPink("当日任务")
        }
        tvGoodsName.text = detail.getSkuNameFour()
        // Both prices pass through formatMoney first and are then wrapped by EUtil.hintMoney.
        tvSearchPrice.text = EUtil.hintMoney(detail.showPrice.formatMoney())
        tvDealPrice.text = EUtil.hintMoney(detail.salePrice.formatMoney())
        tvBuyQuantity.text = detail.orderQty

        imgGoods1.loadImg(detail.skuMainImage, R.drawable.img_def)
        imgGoods2.loadImg(detail.skuMainLongImage, R.drawable.img_def)
        itemTypeSize.setInfoPink(detail.attrValue)
        // Each flag counts as yes only when it equals 1; any other value shows "否" in black.
        if (detail.isCreditCard == 1) itemUseCreditCard.setInfoPink("是") else itemUseCreditCard.setInfoBlack("否")
        if (detail.isCoupon == 1) itemUseCoupon.setInfoPink("是") else itemUseCoupon.setInfoBlack("否")
        if (detail.isFlowersCard == 1) itemHuaBei.setInfoPink("是") else itemHuaBei.setInfoBlack("否")
        tvMerchantSpecial.text = detail.remark
        tvSearchKeyWords.text = payEntitySubSearchView?.keyWold
        itemSortBy.setInfoBlack(payEntitySubSearchView?.getOrderStr())
        itemPriceRange.setInfoBlack(payEntitySubSearchView?.getPriceInterval())

        // taobaoAccount is asserted non-null. It replaces the ACCOUNT_NAME placeholder in the
        // string resource, and the result is rendered as HTML with no base URL.
        val paymentTip = getString(R.string.payment_tip).replace("ACCOUNT_NAME", detail.taobaoAccount!!)
        wvTip.loadDataWithBaseURL(null, paymentTip, "text/html", "utf-8", null)

        // Runs last because it reads bean.status and finishes by applying complaint mode over the
        // views set above.
        updateTaskDay()
    }

    // All six sections are hidden first, so a reload with a different searchType does not leave
    // the old section showing. A searchType outside 1–6 leaves every section hidden.
    // payEntitySubSearchView is asserted non-null.
    private fun changeViews() {
        llSearchKeyWords.gone()
        llThroughTrain.gone()
        llTaoCode.gone()
        llScanCode.gone()
        llLink.gone()
        llPaiLiTao.gone()
        when (payEntitySubSearchView!!.searchType) {
            1 -> {//关键字搜索
                llSearchKeyWords.visible()
            }
            2 -> {//直通车
                llSearchKeyWords.visible()
                llThroughTrain.visible()
                ivThroughTrain1.loadImg(payEntitySubSearchView?.imageUrlOne, R.drawable.img_def)
                // An empty URL makes its slot invisible rather than gone, so the row keeps its
                // layout space.
                if (payEntitySubSearchView?.imageUrlOne.isNullOrEmpty()) llThroughTrain1.invisible()
                ivThroughTrain2.loadImg(payEntitySubSearchView?.imageUrlTwo, R.drawable.img_def)
                if (payEntitySubSearchView?.imageUrlTwo.isNullOrEmpty()) llThroughTrain2.invisible()
                ivThroughTrain3.loadImg(payEntitySubSearchView?.imageUrlThree, R.drawable.img_def)
                if (payEntitySubSearchView?.imageUrlThree.isNullOrEmpty()) llThroughTrain3.invisible()
            }
            3 -> {//淘口令
                llTaoCode.visible()
                // For this search type, the imageUrlOne field supplies the text that is shown and
                // copied.
                tvTaoCodeStr.text = payEntitySubSearchView?.imageUrlOne
            }
            4 -> {//扫描二维码
                llScanCode.visible()
                ivScanCode.loadImg(payEntitySubSearchView?.imageUrlOne, R.drawable.img_def)
                // The image is saved only when hasPermission() is true. The listener returns true
                // either way, consuming the long press.
                ivScanCode.setOnLongClickListener {
                    if (hasPermission()) FileUtil.saveImageToGallery(ivScanCode, "IMG_")
                    true
                }
            }
            5 -> {//宝贝链接
                llLink.visible()
                tvLink.text = "复制这段链接：" + payEntitySubSearchView?.imageUrlOne
            }
            6 -> {//拍粒淘
                llPaiLiTao.visible()
                ivPaiLiTao.loadImg(payEntitySubSearchView?.imageUrlOne, R.drawable.img_def)
            }
        }

    }

    // While no detail is loaded, any click just retries getDetail. After that, it dispatches on
    // the clicked view's id.
    fun onClick(view: View) {
        if (bean == null) {
            getDetail()
            return
        }
        when (view.id) {
            R.id.tvCopyTaoCode -> EUtil.copyTxt(payEntitySubSearchView!!.imageUrlOne, this)
            R.id.llCopy -> EUtil.copyTxt(bean!!.no, this)
            R.id.tvCopyLink -> EUtil.copyTxt(payEntitySubSearchView?.imageUrlOne, this)
            R.id.tvLinkCodeTip -> ExampleUrlUtil.getData(this, "linkTaskproc")
            R.id.tvPaiLiTaoTip -> ExampleUrlUtil.getData(this, "standingAmoy")
            R.id.tvScanCodeTip -> ExampleUrlUtil.getData(this, "qrCode")
            R.id.imgGoods1 -> {
                val url = bean!!.skuMainImage
                // An empty image URL opens nothing; otherwise the viewer helper returned by
                // EUtil.showImgs is kept in iwHelper.
                if (url.isNullOrEmpty()) return
                iwHelper = EUtil.showImgs(this, arrayListOf(url))
            }
            R.id.imgGoods2 -> {
                val url = bean!!.skuMainLongImage
                if (url.isNullOrEmpty()) return
                iwHelper = EUtil.showImgs(this, arrayListOf(url))
            }
            R.id.tvCopyMerchantSpecial -> EUtil.copyTxt(bean!!.remark, this)
            R.id.llThroughTrain1 -> {
                val url = payEntitySubSearchView?.imageUrlOne
                if (url.isNullOrEmpty()) return
                iwHelper = EUtil.showImgs(this, arrayListOf(url), 0, true)
            }
            R.id.llThroughTrain2 -> {
                val url = payEntitySubSearchView?.imageUrlTwo
                if (url.isNullOrEmpty()) return
                iwHelper = EUtil.showImgs(this, arrayListOf(url), 0, true)
            }
            R.id.llSearchKeyWorldsTip -> {
                ExampleUrlUtil.getData(this, "payLinkTaskproc")
            }
        }
    }

    private fun showCancelDialog() {
        // The final argument limits input to 20 characters. Confirming with empty text only shows
        // a toast; otherwise the task is cancelled with that reason.
        DialogUtils.showEditDialog(this, false, "请输入取消原因", "原因描述(最多20字)", "", "取消", "确定", object : DialogUtils.PublicEditDialogListener {
            override fun dialogEditText(text: String) {
                if (text.isEmpty()) this@MyPaymentTaskDetailActivity.showToast("请输入取消原因")
                else cancelPaymentTask(id!!, text)
            }
        }, 20)
    }

    private fun updateTaskDay() {
        // The adapter is rebuilt from the current status and day list on every load. When the list
        // is null, no adapter is set.
        if (payEntitySubDaysViews != null) {
            rvPaymentDayTask.layoutManager = LinearLayoutManager(this)
            val dayItemAdapter = MyPaymentTaskDayItemAdapter(bean!!.status, payEntitySubDaysViews!!)
            rvPaymentDayTask.adapter = dayItemAdapter
            dayItemAdapter.setOnItemClickListener { _, _, position ->
                if (complainType != -1) {
                    return@setOnItemClickListener
                }
                // Status 2 blocks the item with a not-yet toast. Otherwise, only items with
                // canClick open the start screen, passing id and the item's type as "day" under
                // EDIT_REQUEST_CODE, so a RESULT_OK from it reloads this screen.
                val item = dayItemAdapter.getItem(position)!!
//开始操作页面--每天操作： id  day
                if (item.status == 2) {
                    showToast("未到操作时间，请明天再来操作")
                    return@setOnItemClickListener
                }
                if (item.canClick) {
                    startActivityForResult(Intent(this, MyPaymentTaskStartDetailActivity::class.java)
                            .putExtra("id", id).putExtra("day", item.type), EDIT_REQUEST_CODE)
                }

            }
        }
        val status = bean!!.status
        // Statuses 5 to 8 make the submit-comment item clickable and restyle it; it opens the
        // comment screen under COMPLAIN_EDIT_REQUEST_CODE. Any other status makes it unclickable
        // and only resets the title text.
        if (status == 5 || status == 6 || status == 7 || status == 8) {//可提交评论
            itemSubmitComment.isClickable = true
            itemSubmitComment.setBackgroundResource(R.color.colorPrimary)
            tvSubmitTitls.setTextColor(Color.WHITE)
            tvSubmitTitls.text = "确认收货后，提交好评(可操作)"
            ivSubmit.setImageResource(R.drawable.forward_icon_white)
            itemSubmitComment.setOnClickListener {
                if (complainType != -1) {
                    return@setOnClickListener
                }
                startActivityForResult(Intent(this, MyPaymentToCommentActivity::class.java)
                        .putExtra("id", id), COMPLAIN_EDIT_REQUEST_CODE)
            }
        } else {//不可提交评论
            itemSubmitComment.isClickable = false
            tvSubmitTitls.text = "确认收货后，提交好评"
        }
        // Only status 1 or 13 puts a cancel action in the title bar; any other status clears it by
        // passing null text and a null action.
        if (status == 1 || status == 13) {//显示取消按钮
            titleMyPaymentTask.setTitleRightTxtWhiteBorder("取消任务") { showCancelDialog() }
        } else {
            titleMyPaymentTask.setTitleRightTxtWhiteBorder(null, null)
        }
        complaintStatus()
    }

    // The request is bound to the DESTROY event, so no callback runs after the activity is
    // destroyed. On success, data and its payEntitySubView are asserted non-null.
    private fun getDetail() {
        ApiClient.instance.retrofit.create(OrderApi::class.java)
                .getAdvancePaymentTaskDetail(id!!)
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<AdvancePaymentDetailData>(this) {
                    override fun success(data: AdvancePaymentDetailData?) {
                        bean = data!!.payEntitySubView
                        bean!!.let {
                            payEntitySubSearchView = it.payEntitySubSearchView
                            payEntitySubDaysViews = it.payEntitySubDaysViews
                        }
                        refreshView()
                    }

                    override fun failure(statusCode: String?, msg: String?) {
                        // On failure, msg is asserted non-null and shown as a toast; the previous
                        // bean, if any, stays as it was.
                        this@MyPaymentTaskDetailActivity.showToast(msg!!)
                    }
                })
    }


    // A RESULT_OK on COMPLAIN_EDIT_REQUEST_CODE hides the complaint panel, passes RESULT_OK up and
    // reloads. A RESULT_OK on EDIT_REQUEST_CODE only reloads.
    private val COMPLAIN_EDIT_REQUEST_CODE = 5687
    private val EDIT_REQUEST_CODE = 9846
    /**
     * 根据申诉类型显示申诉提示与操作：3 问大家 4 追评 5 好评
     */
    private fun complaintStatus() {
        // In normal mode, the panel is hidden and nothing else changes.
        if (complainType == -1) {
            llReCommit.gone()
            return
        }
        val detail = bean!!
        // Both action buttons are hidden first and shown again per type. A complainType outside
        // 2–5 leaves the panel visible with no action button.
        llCountDownView.gone()
        llReCommit.visible()
        tvReCommit.gone()
        tvReturnCancel.gone()
        when (complainType) {
            2 -> {
                val protestType = detail.protestType
                // A protestType of 1 leads to the resubmit path. Null or any other value leads to
                // the cancel-and-refund path.
                if (protestType != null && protestType == 1) {
                    tvComplaintTip.text = detail.protestContent + "，请按商家要求修改任务，否则封号"
                    tvReCommit.visible()
                    tvReCommit.setOnClickListener {
                        val days = payEntitySubDaysViews
                        // Resubmission reopens the start screen for the last day entry's type. An
                        // empty or null day list only shows a toast.
                        if (days.isNullOrEmpty()) Toast.makeText(this, "Day为空", Toast.LENGTH_SHORT).show()
                        else {
                            days.last().let { item ->
                                //重新提交界面
                                startActivityForResult(Intent(this, MyPaymentTaskStartDetailActivity::class.java)
                                        .putExtra("id", id).putExtra("day", item.type), COMPLAIN_EDIT_REQUEST_CODE)
                            }
                        }
                    }
                } else {
                    tvComplaintTip.text = detail.protestContent + "，拍错店铺了，请自行取消任务并去淘宝申请退款"
                    tvReturnCancel.visible()
                    // This path relies on the taskSubId extra, which cancelAndReturnMoney asserts.
                    tvReturnCancel.setOnClickListener { cancelAndReturnMoney() }
                }
            }
            3 -> {//商家问大家
                tvComplaintTipTitle.text = "任务问大家审核未通过"
                tvComplaintTip.text = detail.askAllProtestContent + "，没有按照问大家要求操作，扣除问大家佣金"
                tvReturnCancel.text = "取消问大家任务"
                tvReturnCancel.visible()
                tvReturnCancel.setOnClickListener { cancelAskEveryoneTask() }
            }
            4 -> {//追评申诉
                tvComplaintTipTitle.text = "任务追评审核未通过"
                tvComplaintTip.text = detail.appendProtestContent + "，按照商家要求修改，并扣除佣金，否则封号"
                tvReCommit.text = "立刻修改"
                tvReCommit.visible()
                tvReCommit.setOnClickListener {
                    val id = entityId
                    // The local id here holds entityId, not the task id. When it is empty, a toast
                    // replaces opening the review screen.
                    if (id.isEmpty()) Toast.makeText(this, "entityId=null", Toast.LENGTH_SHORT).show()
                    else startActivityForResult(Intent(this, MyReviewTaskDetailActivity::class.java).putExtra("id", entityId), COMPLAIN_EDIT_REQUEST_CODE)
                }
            }
            5 -> {//好评申诉
                tvComplaintTipTitle.text = "任务好评审核未通过"
                tvComplaintTip.text = detail.reviewProtestContent + "，请按商家要求修改评价，并扣除佣金，否则封号。"
                tvReCommit.text = "立刻修改"
                tvReCommit.visible()
                // Opened with startActivity rather than for a result, so coming back from it does
                // not trigger a reload.
                tvReCommit.setOnClickListener { startActivity(Intent(this, MyPaymentToCommentActivity::class.java).putExtra("id", id)) }
            }
        }
    }

    // On success, the screen reports RESULT_OK and closes. On failure, the error message is shown
    // and the screen stays open.
    private fun cancelPaymentTask(id: String, cancleReason: String) {
        ApiClient.instance.retrofit.create(OrderApi::class.java)
                .cancelPaymentTask(id, cancleReason)
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<Any>(null) {
                    override fun success(data: Any?) {
                        this@MyPaymentTaskDetailActivity.showToast("取消成功！")
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    override fun failure(statusCode: String?, msg: String?) {
                        this@MyPaymentTaskDetailActivity.showToast(msg!!)
                    }
                })
    }

    /**
     * 取消任务并退款
     */
    private fun cancelAndReturnMoney() {
        // Unlike cancelPaymentTask, success keeps the screen open. It hides the button so the
        // action cannot be repeated and records RESULT_OK for when the screen closes.
        ApiClient.instance.retrofit.create(OrderApi::class.java)
                .cancleAndReturnMoney(taskSubId!!)
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<Any>(this) {
                    override fun success(data: Any?) {
                        Toast.makeText(this@MyPaymentTaskDetailActivity, "操作成功!", Toast.LENGTH_SHORT).show()
                        setResult(Activity.RESULT_OK)
                        tvReturnCancel.gone()
                    }

                    override fun failure(statusCode: String?, msg: String?) {
                        this@MyPaymentTaskDetailActivity.showToast(msg!!)
                    }
                })
    }

    private fun cancelAskEveryoneTask() {
        // Same flow as cancelAndReturnMoney, but keyed by entityId, which is not checked for
        // emptiness here.
        ApiClient.instance.retrofit.create(OrderApi::class.java)
                .cancelAskEveryoneTask(entityId)
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<Any>(this) {
                    override fun success(data: Any?) {
                        Toast.makeText(this@MyPaymentTaskDetailActivity, "操作成功!", Toast.LENGTH_SHORT).show()
                        setResult(Activity.RESULT_OK)
                        tvReturnCancel.gone()
                    }

                    override fun failure(statusCode: String?, msg: String?) {
                        this@MyPaymentTaskDetailActivity.showToast(msg!!)
                    }
                })
    }

    // A result that is not RESULT_OK, or one for any other request code, changes nothing on this
    // screen.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == COMPLAIN_EDIT_REQUEST_CODE && resultCode == RESULT_OK) {
            llReCommit.gone()
            setResult(RESULT_OK)
            getDetail()
        } else if (requestCode == EDIT_REQUEST_CODE && resultCode == RESULT_OK) {
            getDetail()
        }
    }
}
