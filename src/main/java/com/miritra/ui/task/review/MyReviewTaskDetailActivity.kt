/*
 * Shows one review task fetched by the intent's id and lets the user upload a single screenshot
 * and submit it while the task's status allows editing. initView checks the id, requests a tip
 * config and wires the tip rows, then calls getDetail; getDetail's success stores bean and calls
 * refreshView, which derives isEditStatus, fills the views and builds the image grid. A photo
 * chosen through the base class arrives in onTakeSuccess, is uploaded, and its URL replaces
 * img1Url. The submit branch of onClick needs a non-empty img1Url before commitReviewTask sends id
 * and img1Url, returns RESULT_OK and finishes.
 */
package com.miritra.ui.task.review

import android.app.Activity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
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
import com.miritra.base.widget.SquareImageView
import com.miritra.base.widget.TaskItemView
import com.miritra.bean.ConfigsData
import com.miritra.bean.ReviewDetailData
import com.miritra.tool.ExampleUrlUtil
import com.miritra.tool.UpdateLoadImagesTool
import com.miritra.util.DialogUtils
import com.miritra.util.EUtil
import com.miritra.util.ImgDonwload
import com.ruffian.library.widget.RTextView
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler
import java.io.File

class MyReviewTaskDetailActivity(private val layoutResId: Int = R.layout.activity_my_review_task_detail) : BaseTakePhotoActivity() {
    /**
     * Read from the "id" extra; getDetail and commitReviewTask both use id!!, so they rely on
     * initView having rejected null.
     */
    var id: String? = null
    /**
     * Stays null until getDetail succeeds; onClick refetches instead of acting while it is null.
     */
    var bean: ReviewDetailData.AppendReviewEntityViewBean? = null
    /**
     * Starts as the server's imageUrl and is then replaced by each upload; submit is refused while
     * it is null or empty.
     */
    var img1Url: String? = ""
    /**
     * Decides whether tapping img1 opens the photo picker or a preview, and whether submit is
     * shown.
     */
    var isEditStatus:Boolean = false
    override fun getLayoutResId(): Int {
        return layoutResId
    }

    override fun initView() {
        setLeftBack()
        id = intent.getStringExtra("id")
        // Returning here keeps getDetail from running with a null id.
        if (id == null) {
            showToast("\u8ba2\u5355\u8be6\u60c5\u4e0d\u5b58\u5728")
            finish()
            return
        }
        // Runs in parallel with getDetail; its result only fills wvTip.
        getTipConfig("appendCancleDay")
        val tvHelp = findViewById<TextView>(R.id.tvHelp)
        tvHelp.underLine()
        findViewById<TaskItemView>(R.id.itemReviewTip).showTextViewExampleTip(View.OnClickListener {
            DialogUtils.showDialog(this, false, "\u6e29\u99a8\u63d0\u793a", getString(R.string.my_review_caution_tip), "", "\u786e\u5b9a", null)
        },"[\u6ce8\u610f\u4e8b\u9879]")


        findViewById<TaskItemView>(R.id.itemImgTip).showTextViewExampleTip(View.OnClickListener {
        },"[\u70b9\u51fb\u56fe\u7247\uff0c\u957f\u6309\u4fdd\u5b58]")

        findViewById<TaskItemView>(R.id.itemImgCommitTip).showTextViewExampleTip(View.OnClickListener {
            ExampleUrlUtil.getData(this,"appendSeeImageUrl")
        },"[\u67e5\u770b\u622a\u56fe\u793a\u4f8b]")

        getDetail()
    }
    private fun refreshView(){
        // Does nothing until the detail has loaded.
        val bean = bean ?: return
        val status = bean.status
        // For example, status 5 gives true and status 2 gives false.
        isEditStatus = status == 1 || status == 5 || status == 7
        findViewById<ImageView>(R.id.imgGoods).loadImg(bean.skuMainImage,R.drawable.img_def)
        findViewById<TextView>(R.id.tvStoreName).text = bean.shopName
        findViewById<TextView>(R.id.tvGoodsName).text= bean.skuName
        findViewById<TextView>(R.id.tvDealPrice).text = "\u5546\u54c1\u6210\u4ea4\u4ef7\u683c\uff1a" + bean.salePrice+"\u5143"
        findViewById<TextView>(R.id.tvReviewContent).text = bean.content



        if(status == 1 || status == 5||status == 7){
            findViewById<SquareImageView>(R.id.img1).setOnClickListener {
                showCameraPhotoDialog(R.id.img1,false)
            }
        }

        // bean is non-null here, so the bean!! in refreshImgs holds.
        refreshImgs()

        findViewById<RTextView>(R.id.tvSubmit).setVisible(isEditStatus)

         // A null imageUrl from the server clears img1Url, so submit stays blocked until an upload
         // succeeds.
         img1Url = bean.imageUrl
        if(!img1Url.isNullOrEmpty()){
            findViewById<SquareImageView>(R.id.img1).loadImg(img1Url,R.drawable.img_def)
        }
    }

    private fun refreshImgs() {
        val localBean = bean!!
        val imageUrls = localBean.imageUrls
        // On a null or empty list the grid gets no adapter and stays empty.
        if(imageUrls.isNullOrEmpty())return
        val rvImg = findViewById<RecyclerView>(R.id.rvImg)
        rvImg.layoutManager = GridLayoutManager(this, 3)

        val commentAdapter = MyReviewCommentImgAdapter(imageUrls!!)
        rvImg.adapter = commentAdapter
        // Opens the preview at the tapped position and keeps the handle in iwHelper.
        commentAdapter.setOnItemChildClickListener { adapter, view, position ->

            iwHelper = EUtil.showImgs(this, bean!!.imageUrls!!, position,true)
        }

        // Downloads the URL built by EUtil.appendImageUrl; returning true consumes the long press
        // so the tap preview does not also fire.
        commentAdapter.setOnItemChildLongClickListener { adapter, view, position ->
            val item = commentAdapter.getItem(position)
            ImgDonwload.donwloadImg(this, EUtil.appendImageUrl(item))
            true

        }


    }

    fun onClick(view: View) {
        val localBean = bean
        // Until bean exists, any tap retries the detail request.
        if(localBean == null){
            getDetail()
            return
        }

        // Branches on the id of the tapped view.
        when(view.id){

            R.id.tvHelp->{
                ExampleUrlUtil.getData(this,"appendTaskHelp")
            }
            R.id.imgGoods-> {
                val url = localBean.skuMainImage
                if (url.isNullOrEmpty())return
                iwHelper = EUtil.showImgs(this, arrayListOf(url!!))
            }

            // While editable, the view id serves as the photo request code that onTakeSuccess
            // matches; otherwise the server image is previewed.
            R.id.img1->{
                if(isEditStatus){
                    showCameraPhotoDialog(R.id.img1,false)
                }else{
                    val url: String? = localBean.imageUrl
                    if (url.isNullOrEmpty()) return
                    iwHelper = EUtil.showImgs(this, arrayListOf(url))
                }


            }

            R.id.tvSubmit->{
                    // The toast and return stop a submit that has no screenshot.
                    if(img1Url.isNullOrEmpty()){
                        Toast.makeText(this,"\u8bf7\u4e0a\u4f20\u622a\u56fe",Toast.LENGTH_SHORT).show()
                        return
                    }
                commitReviewTask()
            }

        }
    }
    private fun commitReviewTask() {
       val api = ApiClient.instance.retrofit.create(OrderApi::class.java)
       val compose = api.commitReviewTask(id!!,img1Url).compose(NetworkScheduler.compose())
       // Binding to DESTROY disposes the request so callbacks never reach a destroyed activity.
       compose.bindUntilEvent(this,ActivityEvent.DESTROY).subscribe(object: RequestCallback<Any>(this){
            override fun success(data: Any?) {
               Toast.makeText(this@MyReviewTaskDetailActivity, "\u63d0\u4ea4\u6210\u529f\uff01", Toast.LENGTH_SHORT).show()
                // The caller receives RESULT_OK only after a successful submit.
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
        val compose = api.getReviewTaskDetail(id!!).compose(NetworkScheduler.compose())
        compose.bindUntilEvent(this,ActivityEvent.DESTROY).subscribe(object: RequestCallback<ReviewDetailData>(this){
             override fun success(data: ReviewDetailData?) {
                // The view is rebuilt from the nested entity each time a detail request succeeds.
                bean = data!!.appendReviewEntityView
                refreshView()
            }

            override fun failure(statusCode: String?, msg: String?) {
                showToast(msg!!)
            }
        })
    }

    /**
     * photoRequestCode is the view id passed to showCameraPhotoDialog; only the first returned
     * path is used.
     */
    override fun onTakeSuccess(photoRequestCode: Int, resultList: List<String>) {
        if(resultList.isNotEmpty()){
            val file = File(resultList[0])
           // The file is sent as Base64; a null result throws at base64!!.
           val base64 = EUtil.fileToBase64(file)
            UpdateLoadImagesTool.uploadImages(this,object : UpdateLoadImagesTool.OnCompleteListener{
                override fun onUploadSuccess(imgUrl: String) {
               // Only the img1 code is handled, so results for any other code are uploaded and
               // then ignored.
               when(photoRequestCode){
               R.id.img1->{
                    findViewById<SquareImageView>(R.id.img1).loadImg(imgUrl,R.drawable.img_def)
                        // Stored only after the upload succeeds, so submit sends the server URL
                        // and not the local path.
                        img1Url = imgUrl
               }
               }
           }
            },base64!!)
        }
    }

    private fun getTipConfig(key:String){
        val retrofit = ApiClient.instance.retrofit
        val taskApi = retrofit.create(CommonApi::class.java)
        taskApi.getConfigs(key).compose (NetworkScheduler.compose()) .bindUntilEvent(this,ActivityEvent.DESTROY) .subscribe(object: RequestCallback<ConfigsData>(null){
            override fun success(data: ConfigsData?) {
                // Every "DAYS" in the string resource is replaced by the config content; for
                // example, content "7" turns "DAYS" into "7".
                var tip = getString(R.string.review_tip).replace("DAYS",data?.glConfigViews?.content!!)
                // The text is rendered as HTML with no base URL.
                findViewById<WebView>(R.id.wvTip).loadDataWithBaseURL(null,tip,"text/html","utf-8",null)
            }

            override fun failure(statusCode: String?, msg: String?) {
                showToast(msg)
            }
        })

    }

}
