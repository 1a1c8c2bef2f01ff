/*
 * Shows one account's review details and lets the user replace its screenshot and submit it for
 * review. initView reads the id extra and calls getAccountInfo, whose success callback stores bean
 * and imgUrl and then calls refreshView. refreshView fills the fields, sets isEditable from the id
 * and status, and hands off to one per-status method that sets the status label, the tip text and
 * which buttons are visible. A photo taken through showCameraPhotoDialog comes back in
 * onTakeSuccess, which uploads it and writes the new URL into both imgUrl and bean.
 * taobaoAcountAuditings sends those stored values to the server.
 */
package com.miritra.ui.user.order

import android.app.Activity
import android.text.TextUtils
import com.miritra.R
import com.miritra.api.UserInfoApi
import com.miritra.base.BaseTakePhotoActivity
import com.miritra.base.expand.gone
import com.miritra.base.expand.loadImg
import com.miritra.base.expand.showToast
import com.miritra.base.network.ApiClient
import com.miritra.base.network.databean.RequestCallback
import com.miritra.base.widget.OrderItemView
import com.miritra.bean.TaobaoAccountDetailData
import com.miritra.tool.ExampleUrlUtil
import com.miritra.tool.UpdateLoadImagesTool
import com.miritra.util.DialogUtils
import com.miritra.util.EUtil
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler
import kotlinx.android.synthetic.main.activity_order_review_detail.*
import java.io.File

/**
 * The layout id defaults to the review-detail layout, and getLayoutResId returns it for the base
 * class to inflate.
 */
class OrderReviewDetailActivity(private val layoutResId: Int = R.layout.activity_order_review_detail) :
    BaseTakePhotoActivity() {
    override fun getLayoutResId() = layoutResId
    /**
     * An empty id makes refreshView treat the record as editable whatever its status.
     */
    var id = ""
    /**
     * Set only in refreshView, where it is true when id is empty or the status is 0, 2 or 5. It
     * decides whether tapping the image opens the camera dialog or only shows a preview.
     */
    private var isEditable = false
    var bean: TaobaoAccountDetailData.TaobaoAcountViewBean? = null
    var imgUrl: String? = null
    /**
     * Indexed by value minus one and used only when the value is above zero, so age 1 maps to
     * index 0 and age 6 to index 5.
     */
    private val arrayAge = arrayOf("0-17岁", "18-24岁", "25-29岁", "30-34岁", "35-39岁", "40+岁")
    private val arrayRating = arrayOf("1心", "2心", "3心", "4心", "5心", "钻号以上")
    override fun initView() {
        setLeftBack()
        id = intent.getStringExtra("id")
        val exampleTipItem = findViewById<OrderItemView>(R.id.itemExampleTip)
        exampleTipItem.showTextViewExampleTip(android.view.View.OnClickListener {
            ExampleUrlUtil.getData(this@OrderReviewDetailActivity, "imageUrlCenten")
        })
        getAccountInfo()
    }

    fun onClick(v: android.view.View) {
        // Until a detail has loaded, any click only retries the fetch.
        if (bean == null) {
            getAccountInfo()
            return
        }
        when (v.id) {
            R.id.imgOrderReviewImg -> {
                if (isEditable) {
                    showCameraPhotoDialog(v.id)
                } else {
                    if (imgUrl.isNullOrEmpty()) return
                    // In read-only mode the single current URL is opened in the image viewer, and
                    // the returned helper is kept in iwHelper.
                    iwHelper = EUtil.showImgs(this, arrayListOf(imgUrl!!))
                }
            }
            R.id.tvSubmit -> {//提交审核
                taobaoAcountAuditings()
            }
            R.id.tvTip -> {//重新截图
                // The tap only works while the label set by reviewStatus or noPassEditStatus is
                // shown. The other statuses show a different label or hide the view.
                if (tvTip.text == "重新截图") {
                    showCameraPhotoDialog(v.id)
                }
            }
        }
    }

    private fun refreshView() {
        bean?.let {
            // Example: with a non-empty id, status 2 gives true and status 1 gives false.
            isEditable = if (TextUtils.isEmpty(id)) {
                true
            } else {
                it.status == 0 || it.status == 2 || it.status == 5
            }
            itemAccount.setInfoGray(it.acount)
            itemSex.setInfoGray("${it.sex}")
            if (it.age > 0) {
                // Example: age 3 shows arrayAge[2].
                itemAge.setInfoGray(arrayAge[it.age - 1])
            }
            itemNaughty.setInfoGray(it.mischievousValue)
            if (it.qualityRating > 0) {
                itemCredit.setInfoGray(arrayRating[it.qualityRating - 1])
            }
            itemTags.setInfoGray(it.shopingLable)
            itemNum.setInfoGray(it.orderNoEndFour)
            if (!imgUrl.isNullOrEmpty()) {
                imgOrderReviewImg.loadImg(imgUrl, R.drawable.img_def)
            }
            // A status outside 0–5 leaves the status label, tip and buttons as the layout defines
            // them.
            when (it.status) {
                0 -> reviewStatus()
                1 -> passStatus()
                2 -> noPassEditStatus()
                3, 4 -> sealStatus(it.status)
                5 -> unSubmitStatus()
            }
        }
    }

    private fun reviewStatus() {
        itemStatus.setInfoPink("等待审核")
        tvTip.text = "重新截图"
        imgOrderReviewImg.loadImg(imgUrl, R.drawable.img_def)
    }

    private fun passStatus() {
        itemStatus.setInfoPink("审核通过")
        tvTip.text = "上传截图"
        tvSubmit.gone()
    }

    private fun noPassEditStatus() {
        itemStatus.setInfoPink("审核未通过")
        itemStatus.addOrderReviewReasonClickListener(android.view.View.OnClickListener {
            // bean.reason is read when the label is tapped, so it shows whatever the latest loaded
            // record holds.
            DialogUtils.showDialog(
                this,
                false,
                "温馨提示",
                bean!!.reason,
                "",
                "确定",
                null
            )
        })
        tvTip.text = "重新截图"
        imgOrderReviewImg.loadImg(imgUrl, R.drawable.img_def)
    }

    private fun sealStatus(status: Int) {
        // Status 3 and status 4 share this method and differ only in the label.
        itemStatus.setInfoPink(if (status == 3) "永久封号" else "封号7天")
        itemStatus.addOrderReviewReasonClickListener(android.view.View.OnClickListener {
            DialogUtils.showDialog(
                this,
                false,
                "温馨提示",
                bean!!.reason,
                "",
                "确定",
                null
            )
        })
        // No action is offered in this state, so both the tip and the submit button are hidden.
        tvTip.gone()
        tvSubmit.gone()
        imgOrderReviewImg.loadImg(imgUrl, R.drawable.img_def)
    }

    private fun unSubmitStatus() {
        itemStatus.setInfoPink("未提交")
        tvTip.text = "上传截图"
        if (!imgUrl.isNullOrEmpty()) {
            imgOrderReviewImg.loadImg(imgUrl, R.drawable.img_def)
        }
    }

    private fun getAccountInfo() {
        // The subscription is disposed when the activity is destroyed, so the callbacks cannot
        // touch views after that.
        ApiClient.instance.retrofit.create(UserInfoApi::class.java)
            .getTaobaoAccountInfo(id, "2")
            .compose(NetworkScheduler.compose())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : RequestCallback<TaobaoAccountDetailData>(this) {
                override fun success(data: TaobaoAccountDetailData?) {
                    // If the response has no account view, bean becomes null and refreshView does
                    // nothing.
                    bean = data?.taobaoAcountView
                    imgUrl = bean?.imageUrlCenten
                    refreshView()
                }

                override fun failure(statusCode: String?, msg: String?) {
                    showToast(this@OrderReviewDetailActivity, msg!!)
                }
            })
    }

    /**
     * Only the first returned path is used. photoRequestCode is not checked, so a photo from the
     * image and one from the tip are handled the same way.
     */
    override fun onTakeSuccess(photoRequestCode: Int, resultList: List<String>) {
        if (resultList.isNotEmpty()) {
            val base64Str = EUtil.fileToBase64(File(resultList[0]))

            UpdateLoadImagesTool.uploadImages(this, object : UpdateLoadImagesTool.OnCompleteListener {
                override fun onUploadSuccess(imgUrl: String) {
                    this@OrderReviewDetailActivity.imgUrl = imgUrl
                    imgOrderReviewImg.loadImg(imgUrl, R.drawable.img_def)
                    // The URL is also written into bean so that a later refresh shows the uploaded
                    // image.
                    bean!!.imageUrlCenten = imgUrl
                }

            }, base64Str!!)
        }
    }

    private fun taobaoAcountAuditings() {
        ApiClient.instance.retrofit.create(UserInfoApi::class.java)
            .taobaoAcountAuditings(id, bean!!.acount, bean!!.sex, bean!!.age, bean!!.mischievousValue,
                bean!!.qualityRating, bean!!.shopingLable, bean!!.orderNoEndFour, imgUrl
            )
            .compose(NetworkScheduler.compose())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : RequestCallback<Any>(this) {
                override fun success(data: Any?) {
                    showToast(this@OrderReviewDetailActivity, "提交成功")
                    // RESULT_OK tells the launching screen that a submission went through before
                    // this screen closes.
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                override fun failure(statusCode: String?, msg: String?) {
                    showToast(this@OrderReviewDetailActivity, msg!!)
                }
            })
    }
}
