/*
 * Loads one account review record by the "id" intent extra and lets the user edit and resubmit it.
 * initView fetches the record; the success callback copies sex, age and rating into fields, then
 * refreshView fills the form and the four screenshot URLs and calls refreshStatus. For status 1, 3
 * or 4, refreshStatus opens TaobaoAccountDetailActivity and finishes this screen. Picker dialogs
 * and photo uploads update the same fields that commitInfo checks and sends. Both network calls
 * are bound to the DESTROY event, so their callbacks stop once the activity is destroyed.
 */
package com.miritra.ui.user.order

import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import com.miritra.App
import com.miritra.R
import com.miritra.api.UserInfoApi
import com.miritra.base.BaseTakePhotoActivity
import com.miritra.base.expand.gone
import com.miritra.base.expand.loadImg
import com.miritra.base.expand.showToast
import com.miritra.base.network.ApiClient
import com.miritra.base.network.databean.RequestCallback
import com.miritra.base.widget.SimpleBottomDialog
import com.miritra.bean.TaobaoAccountDetailData
import com.miritra.tool.ExampleUrlUtil
import com.miritra.tool.UpdateLoadImagesTool
import com.miritra.ui.user.account.TaobaoAccountDetailActivity
import com.miritra.util.DialogUtils
import com.miritra.util.EUtil
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler
import kotlinx.android.synthetic.main.activity_order_review_edit.*
import java.io.File

/**
 * Every constructor parameter has a default, so Kotlin also generates the no-argument constructor
 * that Android uses to create an activity.
 */
class OrderReviewDetailEditActivity(private val layoutResId: Int = R.layout.activity_order_review_edit) : BaseTakePhotoActivity() {

    override fun getLayoutResId(): Int {
        return layoutResId
    }

    /**
     * Stays null until getAccountInfo succeeds; onClick treats null as "not loaded yet" and
     * retries the fetch instead of running any action.
     */
    var bean: TaobaoAccountDetailData.TaobaoAcountViewBean? = null
    /**
     * The four screenshot URLs start from the loaded record and are replaced by uploads in
     * onTakeSuccess; commitInfo refuses to submit unless all four are non-empty.
     */
    private var imageUrlAlipay: String? = null
    private var imageUrlCenten: String? = null
    private var imageUrlManage: String? = null
    private var imageUrlTaobao: String? = null
    /**
     * 1 means 男 and 2 means 女, both on screen and in commitInfo; any other value from the server
     * leaves the toggle styling untouched and is submitted as 女.
     */
    private var sexFlag = 1
    private var reviewId: String = ""
    /**
     * Age and rating are stored 1-based: a dialog position becomes position + 1, and refreshView
     * reads index value - 1. For example, picking "3心" at position 2 stores rating 3.
     */
    private var arrayRating = arrayOf("1心", "2心", "3心", "4心", "5心", "钻号以上")
    private var arrayAge = arrayOf("0-17岁", "18-24岁", "25-29岁", "30-34岁", "35-39岁", "40+岁")
    private var arrayTag = arrayOf("服装鞋包", "手机数码", "家用电器", "美妆饰品",
            "母婴用品", "家具建材", "百货食品", "运动户外", "文化玩娱", "生活服务", "汽摩配件", "游戏花费", "其他")
    /**
     * -1 means nothing chosen, and commitInfo blocks on it; getAccountInfo replaces both with the
     * server values once the record loads.
     */
    private var age = -1
    private var rating = -1
    /**
     * The two shopping labels, each empty when unset; commitInfo joins them with a comma and
     * refreshView splits them back.
     */
    private var tag1 = ""
    private var tag2 = ""

    override fun initView() {
        setLeftBack()
        // Styles the toggle for the default sexFlag of 1 before any data arrives.
        refreshSexTextView()
        // The same id is sent with the fetch and with the submit, and is also passed on when
        // redirecting to the detail screen.
        reviewId = intent.getStringExtra("id")
        getAccountInfo()
    }

    /**
     * Any click made before the record loads only retries the fetch, so every branch below may
     * rely on bean being set.
     */
    fun onClick(view: View) {
        if (bean == null) {
            getAccountInfo()
        } else {
            when (view.id) {
                R.id.layoutSex1 -> {
                    sexFlag = 1
                    refreshSexTextView()
                }
                R.id.layoutSex2 -> {
                    sexFlag = 2
                    refreshSexTextView()
                }
                // The image view's own ID is used as the photo request code; onTakeSuccess uses it
                // to find the view and to pick which URL field to set.
                R.id.img1, R.id.img2, R.id.img3, R.id.img4 -> {
                    showCameraPhotoDialog(view.id)
                }
                R.id.tvCommit -> {
                    commitInfo()
                }
                R.id.tvSexTip -> {
                    ExampleUrlUtil.getData(this, "sexUrl")
                }
                R.id.tvAccountTip -> {
                    ExampleUrlUtil.getData(this, "acountUrl")
                }
                R.id.tvTaobaoImg1Tip -> {
                    ExampleUrlUtil.getData(this, "imageUrlCenten")
                }
                R.id.tvTaobaoImg2Tip -> {
                    ExampleUrlUtil.getData(this, "imageUrlTaobaoUrl")
                }
                R.id.tvTaobaoImg3Tip -> {
                    ExampleUrlUtil.getData(this, "imageUrlManageUrl")
                }
                R.id.tvTaobaoImg4Tip -> {
                    ExampleUrlUtil.getData(this, "imageUrlAlipayUrl")
                }
                R.id.tvAgeTip -> {
                    ExampleUrlUtil.getData(this, "ageUrl")
                }
                R.id.tvBuyAccountTip -> {
                    ExampleUrlUtil.getData(this, "bingTaobaoAcount")
                }
                R.id.tvTaobaoTagTip -> {
                    ExampleUrlUtil.getData(this, "shopingLableUrl")
                }
                R.id.tvTaobaoRatingTip -> {
                    ExampleUrlUtil.getData(this, "qualityRatingUrl")
                }
                R.id.tvTaobaoLastFourTip -> {
                    ExampleUrlUtil.getData(this, "orderNoEndFourUrl")
                }
                R.id.tvTaobaoNaughtyTip -> {
                    ExampleUrlUtil.getData(this, "mischievousValueUrl")
                }
                R.id.svTaobaoLayoutRating -> {
                    showRatingDialog()
                }
                R.id.svTaobaoLayoutAge -> {
                    showAgeDialog()
                }
                // Both label slots share one dialog; the view ID is passed as openId so the
                // callback knows which slot to fill.
                R.id.svTaobaoLayoutTag1 -> {
                    showTagsDialog(R.id.svTaobaoLayoutTag1)
                }
                R.id.svTaobaoLayoutTag2 -> {
                    showTagsDialog(R.id.svTaobaoLayoutTag2)
                }
            }
        }
    }

    /**
     * 提交审核
     */
    private fun commitInfo() {
        // Checks run in order: account, age, naughty value, rating, last four digits, then
        // screenshots. The first one that fails shows a toast and returns. Labels are not
        // required, so with both empty the label string sent is ",".
        val account = etTaobaoAccount.text.toString()
        if (account.isEmpty()){
            Toast.makeText(this, "请输入淘宝账号", Toast.LENGTH_SHORT).show()
            return
        }
        if (age == -1){
            Toast.makeText(this, "请选择年龄", Toast.LENGTH_SHORT).show()
            return
        }
        val naughty = etTaobaoNaughty.text.toString()
        if (naughty.isEmpty()){
            Toast.makeText(this, "请输入淘气值", Toast.LENGTH_SHORT).show()
            return
        }
        if (rating == -1){
            Toast.makeText(this, "请选择入信用等级", Toast.LENGTH_SHORT).show()
            return
        }
        val lastFour = etTaobaoLastFour.text.toString()
        if (lastFour.isEmpty()){
            Toast.makeText(this, "请输入订单后四位", Toast.LENGTH_SHORT).show()
            return
        }
        if (imageUrlCenten.isNullOrEmpty()
                || imageUrlTaobao.isNullOrEmpty()
                || imageUrlManage.isNullOrEmpty()
                || imageUrlAlipay.isNullOrEmpty()){
            Toast.makeText(this, "请上传截图", Toast.LENGTH_SHORT).show()
            return
        }
        val sex = if (sexFlag == 1) "男" else "女"
        // For example, tag1 "手机数码" with an empty tag2 gives "手机数码,", which refreshView splits back
        // into "手机数码" and "".
        val shopingLable = "$tag1,$tag2"
        val api = ApiClient.instance.retrofit.create(UserInfoApi::class.java)
                .submitOrderReview(reviewId, account, sex, age, naughty, rating, shopingLable, lastFour,
                        imageUrlCenten, imageUrlTaobao, imageUrlManage, imageUrlAlipay)
                .compose(NetworkScheduler.compose())
        // Disposing on DESTROY keeps the callbacks from touching views after the activity is gone.
        api.bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<Any?>(this) {

                    // On success the screen closes, so the caller sees the updated record only if
                    // it reloads.
                    override fun success(data: Any?) {
                        showToast("修改成功")
                        finish()
                    }

                    override fun failure(statusCode: String?, msg: String?) {
                        Toast.makeText(this@OrderReviewDetailEditActivity, msg!!, Toast.LENGTH_SHORT).show()
                    }
                })
    }

    /**
     * 显示数据
     */
    private fun refreshView() {
        // Needs bean; every field below is read from it.
        if (bean == null)
            return
        etTaobaoAccount.setText(bean!!.acount)
        refreshSexTextView()
        // Age must be in 1..6 here, because plain indexing throws outside that range; rating uses
        // getOrNull, so a rating outside 1..6 sets the text to null.
        etTaobaoAge.text = arrayAge[bean!!.age - 1]
        etTaobaoNaughty.setText(bean!!.mischievousValue)
        etTaobaoRating.text = arrayRating.getOrNull(bean!!.qualityRating - 1)
        if (!bean!!.shopingLable.isNullOrEmpty()) {
            // For example, "服装鞋包,运动户外" fills both slots. Only the first two parts are used, and
            // with one part tag2 keeps whatever it held before.
            val split = bean!!.shopingLable!!.split(",")
            etTaobaoTag1.text = split[0]
            tag1 = split[0]
            if (split.size > 1) {
                etTaobaoTag2.text = split[1]
                tag2 = split[1]
            }
        }
        etTaobaoLastFour.setText(bean!!.orderNoEndFour)

        // Copying the stored URLs lets a resubmit without new uploads pass the screenshot check
        // and resend the existing images.
        imageUrlCenten = bean!!.imageUrlCenten
        imageUrlTaobao = bean!!.imageUrlTaobao
        imageUrlManage = bean!!.imageUrlManage
        imageUrlAlipay = bean!!.imageUrlAlipay

        img1.loadImg(imageUrlCenten, R.drawable.img_def)
        img2.loadImg(imageUrlTaobao, R.drawable.img_def)
        img3.loadImg(imageUrlManage, R.drawable.img_def)
        img4.loadImg(imageUrlAlipay, R.drawable.img_def)
        // Runs last, since it may finish the activity and open another screen.
        refreshStatus()
    }

    /**
     * 展示数据状态
     */
    private fun refreshStatus(){
        // Status 0 (waiting) and 2 (rejected) keep the form open, and 2 makes the reason viewable.
        // Statuses 1, 3 and 4 open the detail screen with the same id and finish this one. Any
        // other value changes nothing.
        when (bean!!.status) {
            0 -> {
                itemStatus.setInfoPink("等待审核")
            }
            1 -> {
                itemStatus.setInfoPink("审核通过")
                tvSubmit.gone()
                startActivity(Intent(this, TaobaoAccountDetailActivity::class.java).putExtra("id", reviewId))
                finish()
            }
            2 -> {
                itemStatus.setInfoPink("审核不通过")
                // The listener reads bean.reason when tapped, not when it is registered.
                itemStatus.addOrderReviewReasonClickListener(View.OnClickListener {
                    showReasonDialog()
                })
            }
            3 -> {
                itemStatus.setInfoPink("永久封号")
                tvSubmit.gone()
                startActivity(Intent(this, TaobaoAccountDetailActivity::class.java).putExtra("id", reviewId))
                finish()
            }
            4 -> {
                itemStatus.setInfoPink("封号7天")
                tvSubmit.gone()
                startActivity(Intent(this, TaobaoAccountDetailActivity::class.java).putExtra("id", reviewId))
                finish()
            }
        }
    }

    /**
     * 刷新性别的view
     */
    private fun refreshSexTextView() {
        // The selected option gets the theme color as fill and border with white text; the other
        // gets a white fill with grey text and border.
        val colorGreySource = Color.parseColor("#C7C7C7")
        when (sexFlag) {
            1 -> {
                tvMan.helper.backgroundColorNormal = App.themeColor
                tvMan.helper.textColorNormal = Color.WHITE
                tvMan.helper.borderColorNormal = App.themeColor
                tvFemale.helper.backgroundColorNormal = Color.WHITE
                tvFemale.helper.textColorNormal = colorGreySource
                tvFemale.helper.borderColorNormal = colorGreySource
            }
            2 -> {
                tvFemale.helper.backgroundColorNormal = App.themeColor
                tvFemale.helper.textColorNormal = Color.WHITE
                tvFemale.helper.borderColorNormal = App.themeColor
                tvMan.helper.backgroundColorNormal = Color.WHITE
                tvMan.helper.textColorNormal = colorGreySource
                tvMan.helper.borderColorNormal = colorGreySource
            }
        }
    }

    /**
     * 上传拍照/相册返回的图片路径
     */
    override fun onTakeSuccess(photoRequestCode: Int, resultList: List<String>) {
        // The request code is the clicked image view's ID from onClick. Only the first returned
        // path is used; it is base64-encoded and uploaded, and an empty result list does nothing.
        val img = findViewById<ImageView>(photoRequestCode)
        if (resultList.isNotEmpty()) {
            val file = File(resultList[0])
            val base64 = EUtil.fileToBase64(file)
            UpdateLoadImagesTool.uploadImages(this, object : UpdateLoadImagesTool.OnCompleteListener {
                override fun onUploadSuccess(imgUrl: String) {
                    // Maps each view to the URL field commitInfo sends in that position; the image
                    // shows the new picture only after the upload succeeds.
                    when (photoRequestCode) {
                        R.id.img1 -> imageUrlCenten = imgUrl
                        R.id.img2 -> imageUrlTaobao = imgUrl
                        R.id.img3 -> imageUrlManage = imgUrl
                        R.id.img4 -> imageUrlAlipay = imgUrl
                    }
                    img.loadImg(imgUrl, R.drawable.img_def)
                }
            }, base64!!)
        }
    }

    /**
     * 信用级别
     */
    private fun showRatingDialog() {
        SimpleBottomDialog(this, arrayRating, object : SimpleBottomDialog.OnBottomItemClickListener {
            override fun onItemClick(position: Int, item: String, openId: Int) {
                // An item equal to "取消" leaves the rating unchanged; any other item sets rating to
                // position + 1, so "钻号以上" at position 5 gives 6.
                if (!TextUtils.equals(item, "取消")) {
                    rating = position + 1
                    etTaobaoRating.text = item
                }
            }

        }, "请选择信用等级").show()
    }

    /**
     * 年龄
     */
    private fun showAgeDialog() {
        SimpleBottomDialog(this, arrayAge, object : SimpleBottomDialog.OnBottomItemClickListener {
            override fun onItemClick(position: Int, item: String, openId: Int) {
                // Same rule as the rating dialog: for example, "25-29岁" at position 2 stores age
                // 3.
                if (!TextUtils.equals(item, "取消")) {
                    age = position + 1
                    etTaobaoAge.text = item
                }
            }

        }, "请选择年龄").show()
    }

    /**
     * 购物标签
     */
    private fun showTagsDialog(openId: Int) {
        SimpleBottomDialog(this, arrayTag, object : SimpleBottomDialog.OnBottomItemClickListener {
            override fun onItemClick(position: Int, item: String, openId: Int) {
                // openId here is the value the dialog hands back, which is the view ID passed in
                // below. Choosing the label already held by the other slot shows a toast and keeps
                // this slot; choosing "取消" clears this slot.
                when (openId) {
                    R.id.svTaobaoLayoutTag1 -> {
                        if (!TextUtils.equals(item, "取消")) {
                            if (tag2 != item) {
                                tag1 = item
                                etTaobaoTag1.text = item
                            } else {
                                Toast.makeText(this@OrderReviewDetailEditActivity, "该标签已选择", Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            tag1 = ""
                            etTaobaoTag1.text = ""
                        }
                    }
                    R.id.svTaobaoLayoutTag2 -> {
                        if (!TextUtils.equals(item, "取消")) {
                            if (tag1 != item) {
                                tag2 = item
                                etTaobaoTag2.text = item
                            } else {
                                Toast.makeText(this@OrderReviewDetailEditActivity, "该标签已选择", Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            tag2 = ""
                            etTaobaoTag2.text = ""
                        }
                    }
                }
            }

        }, "请选择购物标签", openId, GridLayoutManager(this, 2), true).show()
    }

    /**
     * 审核原因
     */
    private fun showReasonDialog() {
        // Reachable only from the listener set for status 2, after bean has loaded; it shows the
        // server's reason with a single confirm button.
        DialogUtils.showDialog(this, false, "", bean!!.reason, null, "确定", null)
    }

    /**
     * 获取评审详情
     */
    private fun getAccountInfo() {
        // Copies sexValue, age and qualityRating into the editable fields before refreshView, so
        // an untouched form passes the age and rating checks with the server's values.
        val api = ApiClient.instance.retrofit.create(UserInfoApi::class.java)
                .getTaobaoAccountInfo(reviewId, "2").compose(NetworkScheduler.compose())
        api.bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<TaobaoAccountDetailData?>(this) {

                    override fun success(data: TaobaoAccountDetailData?) {
                        bean = data?.taobaoAcountView
                        sexFlag = bean!!.sexValue
                        age = bean!!.age
                        rating = bean!!.qualityRating
                        refreshView()
                    }

                    override fun failure(statusCode: String?, msg: String?) {
                        Toast.makeText(this@OrderReviewDetailEditActivity, msg!!, Toast.LENGTH_SHORT).show()
                    }
                })
    }
}
