/*
 * Shows one ask-everyone task by the id passed in the intent, lets the user fill in an invitation
 * date and two screenshots while the task's status allows editing, and submits them. initView
 * starts two config requests that fill placeholders in a tip, then fetches the detail. The detail
 * response sets bean and calls refreshView, which derives isEditStatus and fills the views.
 * onClick dispatches by view id to image preview, camera, the date picker or submit. Photos come
 * back through onTakeSuccess and are uploaded, and the returned URLs are kept in img1Url and
 * img2Url, which commitAskTask sends with the three date fields.
 */
package com.miritra.ui.task.ask

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.Toast
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.miritra.App
import com.miritra.R
import com.miritra.api.CommonApi
import com.miritra.api.OrderApi
import com.miritra.base.BaseTakePhotoActivity
import com.miritra.base.expand.loadImg
import com.miritra.base.expand.setVisible
import com.miritra.base.expand.showToast
import com.miritra.base.expand.underLine
import com.miritra.base.network.ApiClient
import com.miritra.base.network.databean.RequestCallback
import com.miritra.bean.AakDetailData
import com.miritra.bean.ConfigsData
import com.miritra.tool.ExampleUrlUtil
import com.miritra.tool.UpdateLoadImagesTool
import com.miritra.util.EUtil
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler
import kotlinx.android.synthetic.main.activity_my_ask_detail.*
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * The layout id is a constructor parameter with a default, so getLayoutResId returns
 * activity_my_ask_detail unless another value is passed.
 */
class MyAskTaskDetailActivity(private val layoutResId: Int = R.layout.activity_my_ask_detail) : BaseTakePhotoActivity() {
    override fun getLayoutResId() = layoutResId
    var id: String? = null//详情的id
    var isEditStatus = false//是否可以编辑
    var bean: AakDetailData.AskEveryoneSubViewBean? = null
    var pvTime: TimePickerView? = null
    /**
     * An empty value means no screenshot yet; onClick tests it both to choose between camera and
     * preview and to block submit.
     */
    var img1Url: String = ""//邀请时间的截图
    var img2Url: String = ""//回复数量截图
    /**
     * Stays -1 until a detail response arrives and refreshView copies bean.status.
     */
    var status = -1
    var tipContent: String = ""
    /**
     * The yyyy-MM-dd pattern always splits on '-' into three parts: year, zero-padded month and
     * zero-padded day, which fill etYear, etMonth and etDay.
     */
    @SuppressLint("SimpleDateFormat")
    var simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
    /**
     * Seeds the picker's initial date; refreshView sets it from the invitation time, but the
     * picker reads it only when it is first built.
     */
    val selectedDate = Calendar.getInstance()

    override fun initView() {
        setLeftBack()
        id = intent.getStringExtra("id")
        // getDetail and commitAskTask both use id!!, so without an id the screen closes before any
        // request.
        if (id == null) {
            showToast("订单详情不存在")
            finish()
            return
        }
        // The resource text keeps its DAYS and GOLD tokens until each config response replaces its
        // own token.
        tipContent = getString(R.string.ask_tip)
        getTipConfig("askAllCancleDay")
        getTipConfig("askAllMoreGold")

        tvFindAsk.underLine()
        tvHelp.underLine()
        tvFindAsk.setOnClickListener { ExampleUrlUtil.getData(this, "askInvite") }
        tvHelp.setOnClickListener { ExampleUrlUtil.getData(this, "askTaskHelp") }
        itemInvitationTime.showTextViewExampleTip(View.OnClickListener {
            ExampleUrlUtil.getData(this, "inviteTime")
        })
        itemImgTip.showTextViewExampleTip(View.OnClickListener {
            ExampleUrlUtil.getData(this, "askAllImage")
        })
        getDetail()
    }

    private fun refreshView() {
        // Nothing to show until the detail has loaded.
        bean ?: return
        status = bean!!.status
        // Only statuses 1, 5 and 7 are editable; any other status hides submit and makes camera
        // taps do nothing.
        isEditStatus = (status == 1 || status == 5 || status == 7)

        imgGoods.loadImg(bean!!.skuMainImage, R.drawable.img_def)
        tvStoreName.text = bean!!.shopName
        tvGoodsName.text = bean!!.skuName
        tvDealPrice.text = "商品成交价格：" + bean!!.salePrice + "元"

        // Long click is the only way to replace a screenshot that already has a URL, and it
        // returns true to consume the event.
        img1.setOnLongClickListener {
            if (isEditStatus) showCameraPhotoDialog(R.id.img1, false)
            true
        }
        img2.setOnLongClickListener {
            if (isEditStatus) showCameraPhotoDialog(R.id.img2, false)
            true
        }

        // A zero timestamp means no invitation time yet, so the fields keep their text and their
        // clickable state is left unchanged.
        if (bean!!.inviteTime != 0L) {//邀请时间时间戳
            try {
                val list = simpleDateFormat.format(Date(bean!!.inviteTime)).split("-")
                if (list.size == 3) {
                    etYear.text = list[0]
                    etMonth.text = list[1]
                    etDay.text = list[2]
                    // Calendar months are zero-based, so a month field of "03" becomes index 2.
                    selectedDate.set(list[0].toInt(), list[1].toInt() - 1, list[2].toInt())
                }

            } catch (e: Exception) {
                // A parse failure is only printed; the fields keep whatever they held before.
                e.printStackTrace()
            }
            etYear.isClickable = isEditStatus
            etMonth.isClickable = isEditStatus
            etDay.isClickable = isEditStatus
        }
        // Copying the stored URLs lets the submit check pass without uploading again.
        if (!bean!!.inviteImageUrl.isNullOrEmpty()) {
            img1Url = bean!!.inviteImageUrl!!
            img1.loadImg(bean!!.inviteImageUrl, R.drawable.img_def)
        }
        if (!bean!!.replyEveroneImageUrl.isNullOrEmpty()) {
            img2Url = bean!!.replyEveroneImageUrl!!
            img2.loadImg(bean!!.replyEveroneImageUrl, R.drawable.img_def)
        }
        tvSubmit.setVisible(isEditStatus)
    }

    fun onClick(view: View) {
        // If the detail has not loaded, any tap retries the fetch instead of acting.
        if (bean == null) {
            getDetail()
            return
        }
        when (view.id) {
            R.id.img1 -> {
                // An empty URL means nothing has been uploaded yet, so a tap opens the camera when
                // the status allows editing. Otherwise the tap previews the image, and replacing it
                // needs a long click.
                if (img1Url.isNullOrEmpty()) {
                    if (isEditStatus) showCameraPhotoDialog(R.id.img1, false)
                } else {
                    iwHelper = EUtil.showImgs(this, arrayListOf(img1Url))
                }
            }
            R.id.img2 -> {
                if (img2Url.isNullOrEmpty()) {
                    if (isEditStatus) showCameraPhotoDialog(R.id.img2, false)
                } else {
                    iwHelper = EUtil.showImgs(this, arrayListOf(img2Url))
                }
            }
            R.id.imgGoods -> {
                val skuMainImage = bean!!.skuMainImage
                if (skuMainImage.isNullOrEmpty()) return
                iwHelper = EUtil.showImgs(this, arrayListOf(skuMainImage))
            }
            R.id.tvSubmit -> {
                // Both screenshots are checked before the date, so a missing image is reported
                // first.
                if (img1Url.isNullOrEmpty() || img2Url.isNullOrEmpty()) {
                    Toast.makeText(this, "请上传截图", Toast.LENGTH_SHORT).show()
                } else if (etYear.text.isNullOrEmpty() || etMonth.text.isNullOrEmpty() || etDay.text.isNullOrEmpty()) {
                    Toast.makeText(this, "请输入邀请时间", Toast.LENGTH_SHORT).show()
                } else {
                    commitAskTask()
                }
            }
            R.id.etYear, R.id.etMonth, R.id.etDay -> {
                // Read-only tasks ignore taps on the date fields.
                if (!isEditStatus) return
                // The picker is built on the first tap and reused afterwards. Its callback writes
                // the three fields but does not update selectedDate.
                if (pvTime == null) {
                    pvTime = TimePickerBuilder(this, OnTimeSelectListener { date, _ ->
                        val list = simpleDateFormat.format(date).split("-")
                        if (list.size == 3) {
                            etYear.text = list[0]
                            etMonth.text = list[1]
                            etDay.text = list[2]
                        }
                    }).setDate(selectedDate)
                            .setCancelText(null)
                            .setCancelColor(Color.TRANSPARENT)
                            .setSubmitText("完成")
                            .isCyclic(true)
                            .setSubmitColor(App.themeColor)
                            .build()

                }
                pvTime!!.show()
            }
            R.id.tvFindAsk -> {
                ExampleUrlUtil.getData(this, "askInvite")
            }
            R.id.tvHelp -> {
                ExampleUrlUtil.getData(this, "askTaskHelp")
            }
        }
    }

    private fun commitAskTask() {
        val api = ApiClient.instance.retrofit.create(OrderApi::class.java)
        // The date goes as the three text values shown, not as a timestamp; bindUntilEvent
        // disposes the request when the activity is destroyed.
        api.commitAskTask(id!!, etYear.text.toString(), etMonth.text.toString(), etDay.text.toString(), img1Url, img2Url)
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<Any>(this) {
                    override fun success(data: Any?) {
                        Toast.makeText(this@MyAskTaskDetailActivity, "提交成功！", Toast.LENGTH_SHORT).show()
                        // RESULT_OK tells the caller that the task was submitted before this
                        // screen closes.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    override fun failure(statusCode: String?, msg: String?) {
                        this@MyAskTaskDetailActivity.showToast(msg!!)
                    }
                })
    }

    private fun getDetail() {
        ApiClient.instance.retrofit.create(OrderApi::class.java).getAskTaskDetail(id!!)
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<AakDetailData>(this) {
                    override fun success(data: AakDetailData?) {
                        // Each successful fetch replaces bean and reruns refreshView, which sets
                        // the listeners and fields again.
                        bean = data!!.askEveryoneSubView
                        refreshView()
                    }

                    override fun failure(statusCode: String?, msg: String?) {
                        this@MyAskTaskDetailActivity.showToast(msg!!)
                    }
                })
    }

    /**
     * photoRequestCode is the view id given to showCameraPhotoDialog, so the result maps back to
     * img1 or img2. Only the first path is used; the file is sent as Base64, and the URL is stored
     * only after the upload succeeds.
     */
    override fun onTakeSuccess(photoRequestCode: Int, resultList: List<String>) {
        if (resultList.isNotEmpty()) {
            val bs64 = EUtil.fileToBase64(File(resultList[0]))
            UpdateLoadImagesTool.uploadImages(this, object : UpdateLoadImagesTool.OnCompleteListener {
                override fun onUploadSuccess(imgUrl: String) {
                    when (photoRequestCode) {
                        R.id.img1 -> {
                            img1.loadImg(imgUrl, R.drawable.img_def)
                            img1Url = imgUrl
                        }
                        R.id.img2 -> {
                            img2.loadImg(imgUrl, R.drawable.img_def)
                            img2Url = imgUrl
                        }
                    }

                }
            }, bs64!!)
        }
    }

    /**
     * The key picks which token to replace. The two responses can arrive in either order, so the
     * tip stays hidden until both tokens are gone: after askAllCancleDay alone, GOLD remains and
     * wvTip stays hidden; the second response makes it visible.
     */
    private fun getTipConfig(key: String) {
        ApiClient.instance.retrofit.create(CommonApi::class.java).getConfigs(key)
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<ConfigsData>(null) {
                    override fun success(data: ConfigsData?) {
                        if (key == "askAllCancleDay") {
                            tipContent = tipContent.replace("DAYS", data?.glConfigViews?.content!!)
                        }
                        if (key == "askAllMoreGold") {
                            tipContent = tipContent.replace("GOLD", data?.glConfigViews?.content!!)
                        }
                        wvTip.setVisible(!tipContent.contains("DAYS") && !tipContent.contains("GOLD"))
                        // The tip is loaded as HTML with no base URL, so it can only use absolute
                        // links.
                        wvTip.loadDataWithBaseURL(null, tipContent, "text/html", "utf-8", null)
                    }

                    override fun failure(statusCode: String?, msg: String?) {
                        // On failure its token stays in tipContent, so the tip is never shown.
                        this@MyAskTaskDetailActivity.showToast(msg)
                    }
                })
    }
}
