/*
 * Shows one flow task's details, loaded by the id passed in the intent, and collects the
 * screenshots needed to submit it. initView checks the id and wires the cancel dialog and image
 * long presses, then getDetail fetches FlowDetailData. On success bean and flowEntitySubItemViews
 * are stored, and refreshView binds every view, picks the task-type section through changeViews
 * and sets isEditable from the status. Opening the photo dialog passes either a screenshot view id
 * or an extra-image list position as the request code, and onTakeSuccess uploads the picture,
 * stores the returned URL in both the field and bean, and calls refreshView again. commitFlowTask
 * sends all URLs once the required ones exist, while the two cancel calls either close the screen
 * or hide the cancel-appeal button.
 */
package com.miritra.ui.task.flow

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import cn.iwgang.countdownview.CountdownView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.miritra.R
import com.miritra.api.OrderApi
import com.miritra.base.BaseTakePhotoActivity
import com.miritra.base.expand.formatMoney
import com.miritra.base.expand.loadImg
import com.miritra.base.expand.gone
import com.miritra.base.expand.invisible
import com.miritra.base.expand.visible
import com.miritra.base.expand.showToast
import com.miritra.base.network.ApiClient
import com.miritra.base.network.databean.RequestCallback
import com.miritra.base.widget.SquareImageView
import com.miritra.base.widget.TaskItemView
import com.miritra.base.widget.TitleBarView
import com.miritra.bean.FlowDetailData
import com.miritra.tool.ExampleUrlUtil
import com.miritra.tool.UpdateLoadImagesTool
import com.miritra.util.DialogUtils
import com.miritra.util.EUtil
import com.miritra.util.FileUtil
import com.ruffian.library.widget.RTextView
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler
import java.io.File
import org.json.JSONArray

/**
 * 描述:流量任务详情&提交界面
 */
class MyFlowTaskStartDetailActivity constructor(private val layoutResId: Int = R.layout.activity_my_flow_start_detail) : BaseTakePhotoActivity() {
    /**
     * Null until getDetail succeeds. Later code uses bean!! freely, which relies on refreshView
     * and onClick checking for null before doing anything else.
     */
    var bean: FlowDetailData.FlowEntitySubViewBean? = null
    /**
     * Set in refreshView from bean.isCompare == 1. When true, commitFlowTask also requires
     * compareImageUrl (the img5 slot) before sending.
     */
    var isCompare: Boolean = false
    /**
     * Filled from the "id" extra in initView, which finishes the screen when it is missing. The
     * id!! uses in getDetail, commitFlowTask and the cancel dialog depend on that early return.
     */
    var id: String? = null
    /**
     * Stays false until refreshView reads the status. Every path that opens the photo dialog
     * checks it first, so a read-only task can be previewed but not changed.
     */
    var isEditable = false
    /**
     * Holds the same list object as bean.flowEntitySubItemViews, so writing imageUrl into an
     * element changes both what refreshImageList shows and what commitFlowTask sends.
     */
    var flowEntitySubItemViews: List<FlowDetailData.FlowEntitySubViewBean.FlowEntitySubItemViewsBean>? = null//额外截图

    /**
     * Each of these five URLs mirrors the matching bean field. Null means the slot is empty: a tap
     * then opens the photo dialog instead of a preview, and commitFlowTask refuses to send.
     */
    var accountImageUrl: String? = null//登陆账号
    var searchImageUrl: String? = null//首页搜索商品
    var compareImageUrl: String? = null//加入对比
    var saleHeadImageUrl: String? = null//商品详情头部
    var saleEndImageUrl: String? = null//商品详情尾部
    /**
     * The constructor's only parameter has a default, so Kotlin also generates a no-argument
     * constructor, and the system needs that constructor to create the activity.
     */
    override fun getLayoutResId(): Int {
        return layoutResId
    }

    override fun initView() {
        setLeftBack()
        id = intent.getStringExtra("id")
        if (id == null) {
            showToast(this, "订单详情不存在")
            finish()
            return
        }

        // The image tip is a static HTML string resource loaded with no base URL, so it is not
        // tied to the task data.
        findViewById<WebView>(R.id.wvImgTip)
            .loadDataWithBaseURL(null, getString(R.string.flow_img_tip), "text/html", "utf-8", null)
        initImgLongClickListener()
        (findViewById<View>(R.id.titleMyFlowTask) as TitleBarView).setTitleRightTxtWhiteBorder(
            "取消任务",
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    DialogUtils.showEditDialog(
                        this@MyFlowTaskStartDetailActivity, false,
                        "请输入取消原因", "原因描述(最多20字)", "", "取消", "确定",
                        object : DialogUtils.PublicEditDialogListener {
                            override fun dialogEditText(value: String) {
                                // An empty reason only shows a toast and returns, so
                                // cancelFlowTask is never called with a blank reason.
                                if (TextUtils.isEmpty(value)) {
                                    showToast(this@MyFlowTaskStartDetailActivity, "请输入取消原因")
                                    return
                                }
                                // id!! cannot fail here, because initView returns before this
                                // listener is attached when the extra is missing.
                                cancelFlowTask(id!!, value)
                            }
                        },20)
                }
            }
        )
        (findViewById<View>(R.id.rvOtherImg) as RecyclerView).layoutManager =
                GridLayoutManager(this, 3)
        // Runs last so id is known and rvOtherImg already has its 3-column GridLayoutManager
        // before the success path calls refreshView and sets the adapter.
        getDetail()
    }

    /**
     * Rebinds every view from bean. It runs after the detail loads and again after each upload, so
     * it re-creates the click listeners and the image adapter and restarts the countdown from
     * bean.countDownTime each time.
     */
    private fun refreshView() {
        if (bean == null) {
            return
        }
        // Runs first so that only the section for the current cateKey is visible before the shared
        // fields are filled in.
        changeViews()
        //倒计时
        (findViewById<View>(R.id.countDownView) as CountdownView).start(
            bean!!.countDownTime * 1000L
        )
        (findViewById<View>(R.id.countDownView) as CountdownView).setOnCountdownEndListener(object: CountdownView.OnCountdownEndListener{
            // countDownTime is multiplied by 1000 because CountdownView counts in milliseconds, so
            // 90 becomes 90000 ms. When it reaches zero the screen reports RESULT_OK to its caller
            // and closes.
            override fun onEnd(cv: CountdownView?) {
                setResult(RESULT_OK)
                showToast(this@MyFlowTaskStartDetailActivity, "任务超时")
                finish()
            }

        })
        //任务编号
        (findViewById<View>(R.id.tvTaskNO) as TextView).text =
                "任务编号:" + bean!!.no
        //店铺名称
        (findViewById<View>(R.id.tvStoreName) as TextView).text =
                "店铺名称:" + EUtil.dealShopName(bean!!.shopName)
        //商品名称
        (findViewById<View>(R.id.tvGoodsName) as TextView).text =
                EUtil.showFour(bean!!.skuName)
        //商品价格
        (findViewById<View>(R.id.tvGoodsShowPrice) as TextView).text =
                bean!!.totalCost.formatMoney() + "元"
        //商品图片
        (findViewById<View>(R.id.imgGoods) as ImageView).loadImg(
            bean!!.skuMainImage,
            R.drawable.img_def
        )
        //商家特别说明
        (findViewById<View>(R.id.tvMerchantSpecial) as TextView).text =
                bean!!.remark
        //搜索关键词任务
        val flowEntitySearchView = bean!!.flowEntitySearchView
        (findViewById<View>(R.id.tvSearchKeyWords) as TextView).text =
                flowEntitySearchView?.keyWold
        //搜索类型
        (findViewById<View>(R.id.itemSearchType) as TaskItemView).setInfoBlack(
            flowEntitySearchView?.getTypeStr()
        )
        //排序方式
        (findViewById<View>(R.id.itemSortBy) as TaskItemView).setInfoBlack(
            flowEntitySearchView?.getOrderStr()
        )
        //价格区间
        (findViewById<View>(R.id.itemPriceRange) as TaskItemView).setInfoBlack(
            flowEntitySearchView?.getPriceInterval()
        )
        //搜索地点
        (findViewById<View>(R.id.itemPlace) as TaskItemView).setInfoBlack(
            flowEntitySearchView?.portAddress
        )
        // A value of 1 shows llCompare and makes img5 mandatory. Any other value uses invisible
        // rather than gone, so the row keeps its space but is not required.
        isCompare = bean!!.isCompare == 1
        if (isCompare) {
            findViewById<LinearLayout>(R.id.llCompare).visible()
        } else {
            findViewById<LinearLayout>(R.id.llCompare).invisible()
        }

        //通用示例
        (findViewById<View>(R.id.itemScreenshot) as TaskItemView).showTextViewExampleTip(
            View.OnClickListener {
                ExampleUrlUtil.getData(
                    this@MyFlowTaskStartDetailActivity,
                    "enterOtherImageUrl"
                )
            }
        )
        (findViewById<View>(R.id.itemOtherScreenshot) as TaskItemView).showTextViewExampleTip(
            View.OnClickListener {
                ExampleUrlUtil.getData(
                    this@MyFlowTaskStartDetailActivity,
                    "uploadOtherImageUrl"
                )
            }
        )
        (findViewById<View>(R.id.itemDetailScreenshot) as TaskItemView).showTextViewExampleTip(
            View.OnClickListener {
                ExampleUrlUtil.getData(this@MyFlowTaskStartDetailActivity, "uploadDetailImageUrl")
            }
        )
        //直通车
        (findViewById<View>(R.id.itemThroughTrain) as TaskItemView).showTextViewExampleTip(
            View.OnClickListener {
                ExampleUrlUtil.getData(this@MyFlowTaskStartDetailActivity, "flowThroughTrain")
            }
            , "[直通车任务流程]"
        )
        //淘口令
        (findViewById<View>(R.id.itemTaoCodeTip) as TaskItemView).showTextViewExampleTip(
            View.OnClickListener {
                ExampleUrlUtil.getData(this@MyFlowTaskStartDetailActivity, "payTaobaoOrder")
            }
            , "[淘口令任务流程]"
        )


        //获取截图
        accountImageUrl = bean!!.accountImageUrl
        // The fields are copied from bean on every refresh. onTakeSuccess therefore has to update
        // bean as well, or the next refresh would restore the old value.
        searchImageUrl = bean!!.searchImageUrl
        compareImageUrl = bean!!.compareImageUrl
        saleHeadImageUrl = bean!!.saleHeadImageUrl
        saleEndImageUrl = bean!!.saleEndImageUrl
        // Only null skips loading, so an empty string is still passed to loadImg. A skipped slot
        // keeps whatever image it already shows.
        if (accountImageUrl != null) (findViewById<View>(R.id.img1) as SquareImageView)
            .loadImg(
                accountImageUrl,
                R.drawable.img_def
            )
        if (searchImageUrl != null) (findViewById<View>(R.id.img2) as SquareImageView)
            .loadImg(
                searchImageUrl,
                R.drawable.img_def
            )
        if (compareImageUrl != null) (findViewById<View>(R.id.img5) as SquareImageView)
            .loadImg(
                compareImageUrl,
                R.drawable.img_def
            )
        if (saleHeadImageUrl != null) (findViewById<View>(R.id.img3) as SquareImageView)
            .loadImg(
                saleHeadImageUrl,
                R.drawable.img_def
            )
        if (saleEndImageUrl != null) (findViewById<View>(R.id.img4) as SquareImageView)
            .loadImg(
                saleEndImageUrl,
                R.drawable.img_def
            )
        //额外截图
        refreshImageList()
        // flow_tip is a template: the ACCOUNT_NAME and STORE_NAME markers are replaced with the
        // account from bean and the shop name processed by EUtil.dealShopName.
        var html = getString(R.string.flow_tip)
        html = html.replace("ACCOUNT_NAME", bean!!.taobaoAccount!!)
        html = html.replace("STORE_NAME", EUtil.dealShopName(bean!!.shopName!!))
        findViewById<WebView>(R.id.wvTip)
            .loadDataWithBaseURL(null, html, "text/html", "utf-8", null)

        //按任务状态切换可编辑状态与按钮显示
        when (bean!!.stauts) {
            // Status 4: the task is editable, the countdown and the title cancel button stay, and
            // submit is shown.
            4 -> {
                isEditable = true
                findViewById<LinearLayout>(R.id.llReCommit).gone()
                findViewById<RTextView>(R.id.tvSubmit).visible()
            }
            // Status 6: the task is editable and submit is shown, but the countdown is hidden and
            // the title cancel button is removed by passing nulls.
            6 -> {
                isEditable = true
                findViewById<LinearLayout>(R.id.llCountDownView).gone()
                (findViewById<View>(R.id.titleMyFlowTask) as TitleBarView).setTitleRightTxtWhiteBorder(
                    null,
                    null
                )
                findViewById<LinearLayout>(R.id.llReCommit).gone()
                findViewById<RTextView>(R.id.tvSubmit).visible()
            }
            // Status 7: the task is read-only, and llReCommit replaces the submit button.
            7 -> {
                isEditable = false
                findViewById<LinearLayout>(R.id.llCountDownView).gone()
                (findViewById<View>(R.id.titleMyFlowTask) as TitleBarView).setTitleRightTxtWhiteBorder(
                    null,
                    null
                )
                findViewById<LinearLayout>(R.id.llReCommit).visible()
                findViewById<RTextView>(R.id.tvSubmit).gone()
            }
            else -> {
                // Any other status: read-only, with no countdown, no cancel button, no submit and
                // no llReCommit.
                findViewById<LinearLayout>(R.id.llCountDownView).gone()
                (findViewById<View>(R.id.titleMyFlowTask) as TitleBarView).setTitleRightTxtWhiteBorder(
                    null,
                    null
                )
                isEditable = false
                findViewById<LinearLayout>(R.id.llReCommit).gone()
                findViewById<RTextView>(R.id.tvSubmit).gone()
            }
        }

        findViewById<TextView>(R.id.tvComplaintTip).text =
                "${bean!!.reviewExplainContent}，请自行取消任务，并扣除拥金。"


    }

    /**
     * Hides llOther when there are no extra screenshots. Otherwise it builds a fresh adapter on
     * every call, so the click handlers always refer to the current list.
     */
    private fun refreshImageList() {
        if (flowEntitySubItemViews == null || flowEntitySubItemViews!!.isEmpty()) {
            findViewById<LinearLayout>(R.id.llOther).gone()
            return
        }
        findViewById<LinearLayout>(R.id.llOther).visible()
        val adapter = MyFlowTaskImgItemAdapter(flowEntitySubItemViews!!, false)
        (findViewById<View>(R.id.rvOtherImg) as RecyclerView).adapter = adapter
        adapter.onItemClickListener =
                BaseQuickAdapter.OnItemClickListener { _, _, position ->
                    val itemBean = adapter.getItem(position)
                    // An empty slot opens the photo dialog, with the list position as the request
                    // code, only when the task is editable; a filled slot opens a preview.
                    if (TextUtils.isEmpty(itemBean!!.imageUrl)) {
                        if (isEditable) showCameraPhotoDialog(position)
                        return@OnItemClickListener
                    }
                    iwHelper = EUtil.showImgs(
                        this@MyFlowTaskStartDetailActivity,
                        arrayListOf(itemBean.imageUrl!!)
                    )
                }
        // A long press opens the photo dialog for filled slots as well as empty ones, which is the
        // only way to replace an extra screenshot that is already uploaded.
        adapter.onItemLongClickListener =
                BaseQuickAdapter.OnItemLongClickListener { _, _, position ->
                    if (isEditable) {
                        showCameraPhotoDialog(position)
                    }
                    true
                }
    }

    /**
     * Hides all four type sections and then shows only those that match cateKey. For example,
     * "SUBWAY" shows both the keyword section and the three-image section, while an unknown key
     * leaves every section hidden and the type text empty.
     */
    private fun changeViews() {
        //先隐藏各任务类型的布局
        findViewById<LinearLayout>(R.id.llSearchKeyWords).gone()
        findViewById<LinearLayout>(R.id.llThroughTrain).gone()
        findViewById<LinearLayout>(R.id.llTaoCode).gone()
        findViewById<LinearLayout>(R.id.llScanCode).gone()
        //任务类型
        var taskStr = ""
        when (bean!!.cateKey) {
            "ORDER" -> {
                taskStr = "常规任务"
                findViewById<LinearLayout>(R.id.llSearchKeyWords).visible()
            }
            "TKL" -> {
                taskStr = "淘口令"
                findViewById<LinearLayout>(R.id.llTaoCode).visible()
                (findViewById<View>(R.id.tvTaoCodeStr) as TextView).text =
                    bean!!.entryPath
            }
            "RWM" -> {
                taskStr = "二维码"
                findViewById<LinearLayout>(R.id.llScanCode).visible()
                (findViewById<View>(R.id.ivScanCode) as ImageView).loadImg(
                    bean!!.entryPath,
                    R.drawable.img_def
                )
                // The long press saves the QR image only when hasPermission() is true. It returns
                // true either way, so no click fires afterwards.
                findViewById<ImageView>(R.id.ivScanCode).setOnLongClickListener(object : View.OnLongClickListener{
                    override fun onLongClick(v: View?): Boolean {
                        if (hasPermission()) {
                            FileUtil.saveImageToGallery(findViewById<ImageView>(R.id.ivScanCode), "IMG_")
                        }
                        return true
                    }
                })
            }
            "SUBWAY" -> {
                taskStr = "直通车"
                findViewById<LinearLayout>(R.id.llSearchKeyWords).visible()
                findViewById<LinearLayout>(R.id.llThroughTrain).visible()
                (findViewById<View>(R.id.ivThroughTrain1) as SquareImageView).loadImg(
                    bean!!.entryPath,
                    R.drawable.img_def
                )
                // An empty URL hides the image's container with invisible, so the remaining images
                // stay in their positions.
                if (TextUtils.isEmpty(bean!!.entryPath)) {
                    findViewById<LinearLayout>(R.id.llThroughTrain1).invisible()
                }
                (findViewById<View>(R.id.ivThroughTrain2) as SquareImageView).loadImg(
                    bean!!.throughTrainTwo,
                    R.drawable.img_def
                )
                if (TextUtils.isEmpty(bean!!.throughTrainTwo)) {
                    findViewById<LinearLayout>(R.id.llThroughTrain2).invisible()
                }
                (findViewById<View>(R.id.ivThroughTrain3) as SquareImageView).loadImg(
                    bean!!.throughTrainThree,
                    R.drawable.img_def
                )
                if (TextUtils.isEmpty(bean!!.throughTrainThree)) {
                    findViewById<LinearLayout>(R.id.llThroughTrain3).invisible()
                }
            }
        }
        (findViewById<View>(R.id.itemTaskType) as TaskItemView).setInfoBlack(
            taskStr
        )
    }

    /**
     * Each handler passes the long-pressed view's id as the request code, which is the same id
     * that onTakeSuccess switches on. This lets a filled screenshot be replaced, while a plain tap
     * only previews it.
     */
    private fun initImgLongClickListener() {
        (findViewById<View>(R.id.img1) as SquareImageView).setOnLongClickListener(
            View.OnLongClickListener {
                if (isEditable) {
                    showCameraPhotoDialog(it.id)
                }
                // Returning true consumes the long press, so onClick for the same view does not
                // also run when the finger lifts.
                true
            }
        )
        (findViewById<View>(R.id.img2) as SquareImageView).setOnLongClickListener(
            View.OnLongClickListener {
                if (isEditable) {
                    showCameraPhotoDialog(it.id)
                }
                true
            }
        )
        (findViewById<View>(R.id.img3) as SquareImageView).setOnLongClickListener(
            View.OnLongClickListener {
                if (isEditable) {
                    showCameraPhotoDialog(it.id)
                }
                true
            }
        )
        (findViewById<View>(R.id.img4) as SquareImageView).setOnLongClickListener(
                View.OnLongClickListener {
                    if (isEditable) {
                        showCameraPhotoDialog(it.id)
                    }
                    true
                }
        )

    }

    /**
     * Before the detail has loaded, any click asks for the detail again instead of acting, so none
     * of the branches below can see a null bean.
     */
    fun onClick(view: View) {
        if (bean == null) {
            getDetail()
            return
        }
        when (view.id) {
            R.id.tvSubmit -> //提交审核
                commitFlowTask()
            // bean is known to be non-null here because of the check above, so the task number is
            // what gets copied.
            R.id.llCopy -> EUtil.copyTxt(if (bean != null) bean!!.no else null, this)
            //操作示例
            R.id.tvTaskProcess -> {
                ExampleUrlUtil.getData(this, "flowLinkTaskproc")
                return
            }
            R.id.tvCopyMerchantSpecial -> EUtil.copyTxt(bean!!.remark, this)
            // The five screenshot slots follow one rule: an empty slot opens the photo dialog
            // (when editable) with the view id as the request code, and a filled slot opens a
            // preview whose handle is kept in iwHelper.
            R.id.img1 -> if (accountImageUrl == null) {
                if (isEditable) {
                    showCameraPhotoDialog(view.id)
                }
            } else {
                iwHelper = EUtil.showImgs(this, arrayListOf(accountImageUrl!!))
            }
            R.id.img2 -> if (searchImageUrl == null) {
                if (isEditable) {
                    showCameraPhotoDialog(view.id)
                }
            } else {
                iwHelper = EUtil.showImgs(this, arrayListOf(searchImageUrl!!))
            }
            R.id.img3 -> if (saleHeadImageUrl == null) {
                if (isEditable) {
                    showCameraPhotoDialog(view.id)
                }
            } else {
                iwHelper = EUtil.showImgs(this, arrayListOf(saleHeadImageUrl!!))
            }
            R.id.img4 -> if (saleEndImageUrl == null) {
                if (isEditable) {
                    showCameraPhotoDialog(view.id)
                }
            } else {
                iwHelper = EUtil.showImgs(this, arrayListOf(saleEndImageUrl!!))
            }
            R.id.img5 -> if (compareImageUrl == null) {
                if (isEditable) {
                    showCameraPhotoDialog(view.id)
                }
            } else {
                iwHelper = EUtil.showImgs(this, arrayListOf(compareImageUrl!!))
            }
            R.id.tvCopyTaoCode -> EUtil.copyTxt(bean!!.entryPath, this)
            R.id.tvScanCodeTip -> ExampleUrlUtil.getData(this, "flowQrCode")
            R.id.ivScanCode -> {
                val url = bean!!.entryPath
                // Nothing happens for a null or empty entryPath, so no preview opens without an
                // image.
                if (url.isNullOrEmpty()) {
                    return
                }
                iwHelper = EUtil.showImgs(this, arrayListOf(url), 0, true)
            }
            R.id.ivThroughTrain1 -> {
                val url = bean!!.entryPath
                if (url.isNullOrEmpty()) {
                    return
                }
                iwHelper = EUtil.showImgs(this, arrayListOf(url))
            }
            R.id.ivThroughTrain2 -> {
                val url = bean!!.throughTrainTwo
                if (url.isNullOrEmpty()) {
                    return
                }
                iwHelper = EUtil.showImgs(this, arrayListOf(url))
            }
            R.id.ivThroughTrain3 -> {
                val url = bean!!.throughTrainThree
                if (url.isNullOrEmpty()) {
                    return
                }
                iwHelper = EUtil.showImgs(this, arrayListOf(url))
            }
            R.id.imgGoods -> {
                val url = bean!!.skuMainImage
                if (url.isNullOrEmpty()) {
                    return
                }
                iwHelper = EUtil.showImgs(this, arrayListOf(url))
            }
            // Calls cancelAppealFlowTask with the id from the intent. This is separate from the
            // title-bar cancel, which calls cancelFlowTask with a reason.
            R.id.tvTaskCancel -> {
                cancelAppealFlowTask(id)
            }
            else -> {}
        }
    }

    /**
     * Uses only the first returned path. It encodes that file as Base64 and uploads it, and does
     * nothing when the list is empty.
     */
    override fun onTakeSuccess(photoRequestCode: Int, resultList: List<String>) {
        if (resultList.isNotEmpty()) {
            val file = File(resultList[0])
            val image64 = EUtil.fileToBase64(file)
            UpdateLoadImagesTool.uploadImages(this, object : UpdateLoadImagesTool.OnCompleteListener {
                override fun onUploadSuccess(imgUrl: String) {
                    // Codes from img1 to img5 match those view ids. Any other code is a position
                    // passed by refreshImageList and is used as an index into
                    // flowEntitySubItemViews.
                    when (photoRequestCode) {
                        R.id.img1 -> {
                            accountImageUrl = imgUrl
                            // The URL is written to both the field and bean because refreshView
                            // copies bean's URLs back into the fields.
                            bean!!.accountImageUrl = imgUrl
                        }
                        R.id.img2 -> {
                            searchImageUrl = imgUrl
                            bean!!.searchImageUrl = imgUrl
                        }
                        R.id.img3 -> {
                            saleHeadImageUrl = imgUrl
                            bean!!.saleHeadImageUrl = imgUrl
                        }
                        R.id.img4 -> {
                            saleEndImageUrl = imgUrl
                            bean!!.saleEndImageUrl = imgUrl
                        }
                        R.id.img5 -> {
                            compareImageUrl = imgUrl
                            bean!!.compareImageUrl = imgUrl
                        }
                        else -> {
                            // The element is changed in place, and refreshImageList then rebuilds
                            // the adapter from that same list.
                            if (flowEntitySubItemViews != null) {
                                flowEntitySubItemViews!![photoRequestCode].imageUrl = imgUrl
                            }
                        }
                    }
                    //刷新界面
                    refreshView()
                }
            }, image64!!)
        }
    }

    //提交审核
    private fun commitFlowTask() {
        // All four fixed screenshots are always required, and img5 only when isCompare is true.
        // For example, with isCompare false and the four URLs set, a null compareImageUrl still
        // passes.
        if (accountImageUrl == null || searchImageUrl == null || saleHeadImageUrl == null || saleEndImageUrl == null || (isCompare && compareImageUrl == null)) {
            showToast(this, "请上传截图")
            return
        }
        // Every extra screenshot must have a URL, and the first empty one stops the submit with a
        // toast. Each item goes in through getJson, so a null list sends "[]" and two items send a
        // two-element array string.
        val subArray = JSONArray()
        if (flowEntitySubItemViews != null) {
            for (bean in flowEntitySubItemViews!!) {
                if (bean.imageUrl.isNullOrEmpty()) {
                    showToast(this, "请上传截图")
                    return
                }
                subArray.put(bean.getJson())
            }
        }
        // compareImageUrl is sent in every case, so it can be null when the compare step is not
        // required.
        val observable = ApiClient.instance.retrofit.create(OrderApi::class.java)
            .commitFlowTask(id!!, accountImageUrl, searchImageUrl, saleHeadImageUrl, saleEndImageUrl, compareImageUrl, subArray.toString())
            .compose(NetworkScheduler.compose())
        // bindUntilEvent ends the subscription on DESTROY, so callbacks do not run against a
        // destroyed activity.
        observable.bindUntilEvent(this, ActivityEvent.DESTROY).subscribe(object : RequestCallback<Any>(this) {
            override fun success(data: Any?) {
                // RESULT_OK is set before finish so the caller receives it when this screen
                // closes.
                setResult(RESULT_OK)
                showToast(this@MyFlowTaskStartDetailActivity, "提交成功")
                finish()
            }

            override fun failure(statusCode: String?, msg: String?) {
                showToast(this@MyFlowTaskStartDetailActivity, msg!!)
            }
        })
    }

    /**
     * Fetches the task by id. Both initView and onClick reach it, the second as a retry while bean
     * is still null.
     */
    private fun getDetail() {
        val observable = ApiClient.instance.retrofit.create(OrderApi::class.java)
            .getTaskDetail(id!!)
            .compose(NetworkScheduler.compose())
        observable.bindUntilEvent(this, ActivityEvent.DESTROY).subscribe(object :
            RequestCallback<FlowDetailData?>(this) {
            override fun success(data: FlowDetailData?) {
                // A null response or a null flowEntitySubView leaves bean null, so refreshView
                // returns at once and the next click retries the load.
                bean = data?.flowEntitySubView
                flowEntitySubItemViews = bean?.flowEntitySubItemViews
                refreshView()
            }

            override fun failure(statusCode: String?, msg: String?) {
                showToast(this@MyFlowTaskStartDetailActivity, msg!!)
            }

        })
    }


    /**
     * On success it shows a toast and closes the screen without calling setResult. A failure only
     * shows the server message.
     */
    fun cancelFlowTask(id: String, cancleReason: String){
        val api = ApiClient.instance.retrofit.create(OrderApi::class.java)
        val obs = api.cancelFlowTask(id, cancleReason)
        obs.compose(NetworkScheduler.compose()).bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<Any?>(null) {
                    override fun success(data: Any?) {
                        showToast(this@MyFlowTaskStartDetailActivity, "取消成功！")
                        finish()
                    }

                    override fun failure(statusCode: String?, msg: String?) {
                        showToast(this@MyFlowTaskStartDetailActivity, msg!!)
                    }
                })
    }

    /**
     * On success the screen stays open, tvTaskCancel is hidden so the same cancel cannot be sent
     * again, and RESULT_OK is set for when the screen later closes.
     */
    private fun cancelAppealFlowTask(taskId: String?){
        val api = ApiClient.instance.retrofit.create(OrderApi::class.java)
        val obs = api.cancelAppealFlowTask(taskId)
        obs.compose(NetworkScheduler.compose()).bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<Any?>(null) {
                    override fun success(data: Any?) {
                        showToast(this@MyFlowTaskStartDetailActivity, "取消成功！")
                        findViewById<RTextView>(R.id.tvTaskCancel).gone()
                        setResult(Activity.RESULT_OK)
                    }

                    override fun failure(statusCode: String?, msg: String?) {
                        showToast(this@MyFlowTaskStartDetailActivity, msg!!)
                    }
                })
    }
}
