/*
 * Loads the details of one review task by its id, lets the user supply two screenshots, and
 * submits them. initView hides the optional sections and calls getDetail. When that call succeeds,
 * it stores bean, and refreshView fills in the text, the day tip and any preloaded images, then
 * shows sections according to isGoodReview. Each screenshot slot passes its view id as the photo
 * request code, so onTakeSuccess knows whether to set img1Url or img2Url after the upload.
 * Submitting needs both URLs to be set; on success the screen closes with RESULT_OK.
 */
package com.miritra.ui.task.payment

import android.app.Activity
import android.support.v7.widget.GridLayoutManager
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View

import com.miritra.App
import com.miritra.R
import com.miritra.api.OrderApi
import com.miritra.base.BaseTakePhotoActivity
import com.miritra.base.expand.gone
import com.miritra.base.expand.loadImg
import com.miritra.base.expand.showToast
import com.miritra.base.expand.visible
import com.miritra.base.network.ApiClient
import com.miritra.base.network.databean.RequestCallback
import com.miritra.bean.AdvancePaymentCommentData
import com.miritra.tool.ExampleUrlUtil
import com.miritra.tool.UpdateLoadImagesTool
import com.miritra.util.EUtil
import com.miritra.util.ImgDonwload
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler
import kotlinx.android.synthetic.main.activity_my_payment_to_comment.*
import org.jetbrains.anko.toast

import java.io.File

/**
 * 预付款待点评详细信息
 */
class MyPaymentToCommentActivity(private val layoutResId : Int = R.layout.activity_my_payment_to_comment) : BaseTakePhotoActivity() {

    /**
     * The layout comes from the constructor's default parameter.
     */
    override fun getLayoutResId() = layoutResId

    /**
     * Screenshot URLs for the two slots. An empty value means the slot has not been filled, and
     * submit requires both to be non-empty.
     */
    var img1Url = ""
    var img2Url = ""
    /**
     * Stays null until getDetail returns a detail. While it is null, onClick retries the load
     * instead of acting.
     */
    var bean: AdvancePaymentCommentData.PaySubReviewViewBean? = null
    var id = ""
    override fun initView() {
        setLeftBack()
        id = intent.getStringExtra("id")
        // With no usable id the screen can neither load nor submit, so it closes at once.
        if (id.isEmpty()) {
            toast("详情id不存在")
            finish()
            return
        }

        itemCommentTip.showTextViewExampleTip(View.OnClickListener {
            // Opens example content for the key "characterEvaluation".
            ExampleUrlUtil.getData(this, "characterEvaluation")
        }, "[注意事项]")

        itemImgTip.showTextViewExampleTip(View.OnClickListener {

        }, "[点击图片，长按保存]")

        // These start hidden; refreshView reveals only what the loaded detail calls for.
        wvCommentTip.gone()
        tvFiveStarsCommentTip.gone()


        val fiveStarsTip = SpannableString("·该任务务必给予商家5星+20字左右好评")
        // The exclusive range 10 to 16 colours indices 10 through 15, which is the "5星+20字" part,
        // in the theme colour.
        fiveStarsTip.setSpan(ForegroundColorSpan(App.themeColor), 10, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        tvFiveStarsCommentTip.text = fiveStarsTip

        tvNoCommentTip.gone()
        tvNoCommentTip.gone()
        llPointImg.gone()
        llPointComment.gone()
        getDetail()
    }

    private fun refreshView() {
        if (bean == null) return
        tvCommentContent.text = bean!!.content
        // For example, requireDay 3 replaces each "DAYS" in the template with "3" before the HTML
        // is shown.
        if (bean!!.requireDay > 0) {
            var commentTip = getString(R.string.payment_comment_tip)
            commentTip = commentTip.replace("DAYS", "${bean!!.requireDay}")
            wvCommentTip.loadDataWithBaseURL(null, commentTip, "text/html", "utf-8", null)
            wvCommentTip.visible()
        } else {
            wvCommentTip.gone()
        }

        val imgUrl1 = bean!!.expressImageUrl
        // A URL from the server prefills the slot. After that, a tap no longer opens the picker,
        // because onClick checks for empty, so a long press is the way to replace the image.
        if (!imgUrl1.isNullOrEmpty()) {
            img1Url = imgUrl1
            img1.loadImg(img1Url, R.drawable.img_def)
            img1.setOnLongClickListener {
                showCameraPhotoDialog(R.id.img1, false)
                true
            }
        }

        val imgUrl2 = bean!!.receivingImageUrl
        if (!imgUrl2.isNullOrEmpty()) {
            img2Url = imgUrl2
            img2.loadImg(img2Url, R.drawable.img_def)
            img2.setOnLongClickListener {
                showCameraPhotoDialog(R.id.img2, false)
                true
            }
        }

        // Codes 0 to 4 each reveal different sections; any other value leaves all of them hidden.
        when (bean!!.isGoodReview) {
            0 -> {
                tvNoCommentTip.visible()
                tvImg2Tip.text = "收货截图"
            }
            1 -> {
                tvFiveStarsCommentTip.visible()
            }
            2 -> {
                llPointImg.visible()
                showImage()
            }
            3 -> {
                llPointComment.visible()
            }
            4 -> {
                llPointImg.visible()
                showImage()
                llPointComment.visible()
            }
        }
    }


    /**
     * 显示可改点评图片
     */
    private fun showImage() {
        // The adapter lists the detail's image URLs in a three-column grid.
        val adapter = MyPaymentCommentImgAdapter(bean!!.getImageUrl())
        rvCommentImg.adapter = adapter
        rvCommentImg.layoutManager = GridLayoutManager(this,3)
        // A tap opens the image viewer at the tapped position and keeps it in iwHelper.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            iwHelper = EUtil.showImgs(this,bean!!.getImageUrl(), position, true)
        }
        adapter.setOnItemChildLongClickListener { _, _, position ->
            var url = adapter.getItem(position)
            ImgDonwload.donwloadImg(this, EUtil.appendImageUrl(url))
            true
        }

        img1.setOnLongClickListener {
            showCameraPhotoDialog(R.id.img1, false)
            true
        }
        img2.setOnLongClickListener {
            showCameraPhotoDialog(R.id.img2, false)
            true
        }
    }

    /**
     * Click handler for submit, both image slots and the screenshot tip. Until the detail has
     * loaded, any click only calls getDetail again.
     */
    fun onClick(view: View) {
        if (bean == null) {
            getDetail()
            return
        }

        when (view.id) {
            R.id.tvSubmit -> {
                // Both screenshots must be present, whether they were preloaded or uploaded here.
                if (!img1Url.isNullOrEmpty() && !img2Url.isNullOrEmpty()) {
                    commitPaymentTask()
                } else {
                    toast("请上传截图")
                }
            }
            R.id.img1 -> {
                if (img1Url.isEmpty())
                    showCameraPhotoDialog(R.id.img1, false)
            }
            R.id.img2 -> {
                if (img2Url.isEmpty())
                    showCameraPhotoDialog(R.id.img2, false)
            }

            R.id.tvImgTip -> {
                ExampleUrlUtil.getData(this, "uploadScreenshot")
            }
        }
    }


    /**
     * 提交任务
     */
    private fun commitPaymentTask() {
        val api = ApiClient.instance.retrofit.create(OrderApi::class.java)
        // Sends the task id and both screenshot URLs. The subscription is disposed when the
        // activity is destroyed.
        api.commitPaymentCommentTask(id, img1Url, img2Url)
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<Any?>(this) {
                    override fun success(data: Any?) {
                        toast("提交成功！")
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                    override fun failure(statusCode: String?, msg: String?) {
                        showToast(msg!!)
                    }
                })
    }


    private fun getDetail() {
        val api = ApiClient.instance.retrofit.create(OrderApi::class.java)

        api.getCommentDetail(id)
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<AdvancePaymentCommentData?>(this) {
                    override fun success(data: AdvancePaymentCommentData?) {
                        // If data is null, bean stays null, refreshView returns early, and the
                        // sections stay hidden.
                        bean = data?.paySubReviewView
                        refreshView()
                    }

                    override fun failure(statusCode: String?, msg: String?) {
                        showToast(msg!!)
                    }
                })
    }

    /**
     * photoRequestCode is the view id given to showCameraPhotoDialog. Only the first chosen file
     * is used, and it is sent as Base64.
     */
    override fun onTakeSuccess(photoRequestCode: Int, resultList: List<String>) {
        if (resultList.isEmpty()) return
        val file = File(resultList[0])
        val base64Img = EUtil.fileToBase64(file)
        UpdateLoadImagesTool.uploadImages(this, object : UpdateLoadImagesTool.OnCompleteListener {
            override fun onUploadSuccess(imgUrl: String) {
                // The returned URL goes to the slot that asked for it; other request codes are
                // ignored.
                when(photoRequestCode){
                    R.id.img1 ->{
                        img1.loadImg(imgUrl, R.drawable.img_def)
                        img1Url = imgUrl
                    }
                    R.id.img2 ->{
                        img2.loadImg(imgUrl, R.drawable.img_def)
                        img2Url = imgUrl
                    }
                }
            }
        }, base64Img!!)
    }
}
