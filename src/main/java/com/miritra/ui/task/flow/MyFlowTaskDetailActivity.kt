/*
 * Shows one traffic task's details and lets the user replace its screenshots before resubmitting.
 * initView reads the task id from the intent and calls getDetail; getDetail fills bean and
 * flowEntitySubItemViews, and refreshView draws them. Taps either open an image viewer or a
 * camera/photo dialog whose request code is a view id or a list position. onTakeSuccess uploads
 * the picked image, writes the returned URL into the matching field and redraws. updateFlowTask
 * sends the id and all image URLs back to the server.
 */
package com.miritra.ui.task.flow

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils
import android.view.View
import com.miritra.R
import com.miritra.api.OrderApi
import com.miritra.base.BaseTakePhotoActivity
import com.miritra.base.expand.formatTimeYMD_HMS
import com.miritra.base.expand.gone
import com.miritra.base.expand.invisible
import com.miritra.base.expand.loadImg
import com.miritra.base.expand.showToast
import com.miritra.base.expand.visible
import com.miritra.base.network.ApiClient
import com.miritra.base.network.databean.RequestCallback
import com.miritra.bean.FlowDetailData
import com.miritra.tool.UpdateLoadImagesTool
import com.miritra.util.EUtil
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler
import kotlinx.android.synthetic.main.activity_my_flow_detail.*
import org.json.JSONArray
import java.io.File

/**
 * Every constructor parameter has a default, so Kotlin also generates the no-argument constructor
 * that Android uses to create the activity.
 */
class MyFlowTaskDetailActivity(private val layoutResId: Int = R.layout.activity_my_flow_detail) : BaseTakePhotoActivity() {

    override fun getLayoutResId(): Int = layoutResId

    var id: String? = null
    var bean: FlowDetailData.FlowEntitySubViewBean? = null
    /**
     * Holds the same list reference as bean's own field, so edits made by index here also change
     * the items inside bean.
     */
    var flowEntitySubItemViews: List<FlowDetailData.FlowEntitySubViewBean.FlowEntitySubItemViewsBean>? = null
    override fun initView() {
        setLeftBack()

        // The detail request below is keyed by this extra.
        id = intent.getStringExtra("id")
        if (id == null) {
            showToast(this, "订单详情不存在")
            finish()
        }

        // The extra screenshots are laid out three per row.
        rvOtherImg.layoutManager = GridLayoutManager(this, 3)

        getDetail()

    }

    //是否可以对比 不可以就隐藏照片
    var isCompare = false

    /**
     * Only refreshView changes this, and only to false (statuses 5, 8 and 9). Nothing sets it back
     * to true, so once editing is locked, later redraws keep it locked.
     */
    var isEdit = true
    private fun hintReUploadTextView() {
        tvReUpload1.gone()
        tvReUpload5.gone()
        tvReUpload2.gone()
        tvReUpload3.gone()
        tvReUpload4.gone()
        tvSubmit.gone()
    }

    /**
     * Called after each successful fetch and each successful upload, so it redraws every field and
     * rebuilds the image list from the current bean each time.
     */
    private fun refreshView() {

        val detail = bean ?: return
        // Statuses 6 and 7 only change the label and leave editing on. Any value not listed leaves
        // the label unchanged.
        when (detail.stauts) {
            7 ->
                itemTaskStatus.setInfoPink("申述中")
            6 ->
                itemTaskStatus.setInfoPink("待审核")
            8, 9 -> {
                itemTaskStatus.setInfoPink("已完成")
                tvTaskComplete.visible()
                hintReUploadTextView()
                isEdit = false
            }

            5 -> {
                itemTaskStatus.setInfoPink("已取消")
                hintReUploadTextView()
                isEdit = false
            }

            // Status 4 opens the start-detail screen with the same id and closes this one.
            4 -> {
                startActivity(Intent(this, MyFlowTaskStartDetailActivity::class.java).putExtra("id", id))
                finish()
            }

        }

        itemTaskType.setInfoBlack("流量任务")

        itemTaskNO.setInfoBlack(detail.no)
        itemMerchantNickname.setInfoBlack(detail.shopName)
        itemBuyAccount.setInfoBlack(detail.taobaoAccount)
        itemTaskCreateTime.setInfoBlack(detail.createTime.formatTimeYMD_HMS())

        tvMerchantSpecial.text = detail.remark

        //search view
        val entitySearchView = detail.flowEntitySearchView

        itemSearchKeyWords.text = entitySearchView?.keyWold
        itemSearchType.setInfoBlack(entitySearchView?.getTypeStr())
        itemSortBy.setInfoBlack(entitySearchView?.getOrderStr())
        itemPriceRange.setInfoBlack(entitySearchView?.getPriceInterval())
        itemPlace.setInfoBlack(entitySearchView?.portAddress)

        isCompare = detail.isCompare == 1

        if (isCompare) {
            llCompare.visible()
        } else {
            // INVISIBLE hides the comparison block but keeps its space in the layout, unlike
            // gone().
            llCompare.invisible()
        }


        img1.loadImg(detail.accountImageUrl, R.drawable.img_def)
        img5.loadImg(detail.compareImageUrl, R.drawable.img_def)
        img2.loadImg(detail.searchImageUrl, R.drawable.img_def)
        img3.loadImg(detail.saleHeadImageUrl, R.drawable.img_def)
        img4.loadImg(detail.saleEndImageUrl, R.drawable.img_def)
        refreshImageList()
    }


    /**
     * A new adapter is built on every call, so the isEdit value passed in is always the current
     * one.
     */
    private fun refreshImageList() {
        if (flowEntitySubItemViews == null) {
            rvOtherImg.gone()
            return
        }
        val myFlowTaskImgItemAdapter = MyFlowTaskImgItemAdapter(flowEntitySubItemViews!!, isEdit)
        rvOtherImg.adapter = myFlowTaskImgItemAdapter

        myFlowTaskImgItemAdapter.setOnItemClickListener { _, _, position ->
            val item = myFlowTaskImgItemAdapter.getItem(position)
            if (item != null && !TextUtils.isEmpty(item.imageUrl)) {
                // If the URL is null, the click is dropped here without opening the viewer.
                iwHelper = EUtil.showImgs(this, arrayListOf(item.imageUrl ?: return@setOnItemClickListener))
            }
        }

        // The row position becomes the photo request code. For example, tapping the third row
        // sends 2, and onTakeSuccess later writes to flowEntitySubItemViews[2].
        myFlowTaskImgItemAdapter.setOnItemChildClickListener { _, _, position ->
            showCameraPhotoDialog(position)
        }
    }

    fun onClick(v: View) {
        // Until the detail has loaded, any tap retries the fetch instead of doing its normal
        // action.
        if (bean == null) {
            getDetail()
            return
        }

        when (v.id) {
            R.id.tvCopyMerchantSpecial -> {
                EUtil.copyTxt(bean?.remark, this)
            }
            R.id.img1 -> {
                val url = bean?.accountImageUrl
                // An image with no URL has nothing to show, so the tap is ignored.
                if (url.isNullOrEmpty()) return
                iwHelper = EUtil.showImgs(this, arrayListOf(url))
            }

            R.id.img2 -> {
                val url = bean?.searchImageUrl
                if (url.isNullOrEmpty()) return
                iwHelper = EUtil.showImgs(this, arrayListOf(url))
            }

            R.id.img3 -> {
                val url = bean?.saleHeadImageUrl
                if (url.isNullOrEmpty()) return
                iwHelper = EUtil.showImgs(this, arrayListOf(url))
            }

            R.id.img4 -> {
                val url = bean?.saleEndImageUrl
                if (url.isNullOrEmpty()) return
                iwHelper = EUtil.showImgs(this, arrayListOf(url))
            }

            R.id.img5 -> {
                val url = bean?.compareImageUrl
                if (url.isNullOrEmpty()) return
                iwHelper = EUtil.showImgs(this, arrayListOf(url))
            }

            // The re-upload buttons pass the matching image view's id as the request code.
            // onTakeSuccess uses that id to choose which bean field gets the new URL.
            R.id.tvReUpload1 -> {
                showCameraPhotoDialog(R.id.img1)
            }

            R.id.tvReUpload5 -> {
                showCameraPhotoDialog(R.id.img5)
            }

            R.id.tvReUpload2 -> {
                showCameraPhotoDialog(R.id.img2)
            }

            R.id.tvReUpload3 -> {
                showCameraPhotoDialog(R.id.img3)
            }

            R.id.tvReUpload4 -> {
                showCameraPhotoDialog(R.id.img4)
            }

            R.id.tvSubmit -> {
                updateFlowTask()
            }

        }
    }

    //拍照看图回调
    override fun onTakeSuccess(photoRequestCode: Int, resultList: List<String>) {
        // Only the first returned path is used. The file is encoded as Base64 before it is
        // uploaded.
        if (resultList.isNotEmpty()) {
            val uploadImg = resultList[0]
            val fileToBase64 = EUtil.fileToBase64(File(uploadImg))!!
            UpdateLoadImagesTool.uploadImages(this, object : UpdateLoadImagesTool.OnCompleteListener {
                override fun onUploadSuccess(imgUrl: String) {
                    when (photoRequestCode) {
                        R.id.img1 -> bean!!.accountImageUrl = imgUrl
                        R.id.img2 -> bean!!.searchImageUrl = imgUrl
                        R.id.img3 -> bean!!.saleHeadImageUrl = imgUrl
                        R.id.img4 -> bean!!.saleEndImageUrl = imgUrl
                        R.id.img5 -> bean!!.compareImageUrl = imgUrl
                        else -> if (flowEntitySubItemViews != null) flowEntitySubItemViews!![photoRequestCode].imageUrl = imgUrl
                    }

                    // Redrawing shows the new image and rebuilds the list adapter.
                    refreshView()
                }
            }, fileToBase64)
        }
    }


    /**
     * Checks that every extra screenshot has a URL before sending. The first empty one shows a
     * toast and stops the method, so no request is made.
     */
    private fun updateFlowTask() {

        val jsonArray = JSONArray()
        flowEntitySubItemViews?.forEach {
            if (it.imageUrl.isNullOrEmpty()) {
                showToast(this, "请上传截图")
                return
            }
            // When the list is null, nothing is added and the request carries an empty JSON array.
            jsonArray.put(it.getJson())
        }


        val api = ApiClient.instance.retrofit.create(OrderApi::class.java)
        api.commitFlowTask(id!!,
                bean!!.accountImageUrl,
                bean!!.searchImageUrl,
                bean!!.saleHeadImageUrl,
                bean!!.saleEndImageUrl,
                bean!!.compareImageUrl,
                jsonArray.toString())
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<Any>(this) {
                    override fun success(data: Any?) {
                        // Setting RESULT_OK before finishing tells the calling screen that the
                        // task was resubmitted.
                        setResult(Activity.RESULT_OK)
                        showToast(this@MyFlowTaskDetailActivity, "修改成功")
                        finish()
                    }

                    override fun failure(statusCode: String?, msg: String?) {
                        showToast(this@MyFlowTaskDetailActivity, msg!!)
                    }
                })
    }

    private fun getDetail() {
        val api = ApiClient.instance.retrofit.create(OrderApi::class.java)

        api.getTaskDetail(id).compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<FlowDetailData>(this) {
                    override fun success(aBean: FlowDetailData?) {
                        // Replaces both the bean and the list reference, so any earlier local
                        // edits are overwritten by the server copy.
                        bean = aBean!!.flowEntitySubView
                        flowEntitySubItemViews = bean?.flowEntitySubItemViews
                        refreshView()
                    }

                    override fun failure(statusCode: String?, msg: String?) {
                        showToast(this@MyFlowTaskDetailActivity, msg!!)
                    }
                })
    }
}
