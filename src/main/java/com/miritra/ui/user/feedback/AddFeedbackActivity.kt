/*
 * Collects feedback text plus up to three uploaded images and submits them through UserInfoApi.
 * imgList holds image slots, and its last entry is always the slot waiting for the next picture.
 * Each photo is base64-encoded and uploaded, and the returned URL is written into that last slot.
 * A new empty slot is then added while fewer than three exist. On submit, the filled paths are
 * joined into one string and sent with the text.
 */
package com.miritra.ui.user.feedback

import android.support.v7.widget.GridLayoutManager
import android.view.View
import com.miritra.R
import com.miritra.api.UserInfoApi
import com.miritra.base.BaseTakePhotoActivity
import com.miritra.base.adapter.AddImgItemAdapter
import com.miritra.base.expand.showToast
import com.miritra.base.network.ApiClient
import com.miritra.base.network.databean.RequestCallback
import com.miritra.bean.AddImgBean
import com.miritra.tool.UpdateLoadImagesTool
import com.miritra.util.EUtil
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler
import io.reactivex.Observable
import java.io.File
import java.util.LinkedList
import kotlinx.android.synthetic.main.activity_add_feedback.*

class AddFeedbackActivity(private val layoutResId: Int = R.layout.activity_add_feedback) : BaseTakePhotoActivity() {
    //反馈图片集合
    private var imgList: LinkedList<AddImgBean> = LinkedList()
    // The adapter is set in initView, and onTakeSuccess dereferences it with !!, so initView must
    // run first.
    private var addImgItemAdapter: AddImgItemAdapter? = null

    override fun getLayoutResId(): Int = layoutResId
    /**
     * 初始化view
     */
    override fun initView() {
        setLeftBack()

        // The grid starts with one empty AddImgBean, whose path is unset.
        imgList.add(AddImgBean())
        addImgItemAdapter = AddImgItemAdapter(this@AddFeedbackActivity, imgList, R.layout.adapter_add_img_item)
        rvFeedbackImg.adapter = addImgItemAdapter
        rvFeedbackImg.layoutManager = GridLayoutManager(this@AddFeedbackActivity, 3)
    }

    fun onClick(view: View) {
        when (view.id) {
            R.id.btSubmit -> {
                val content = etFeedbackContent.text.toString()
                val imageString = getImageString()
                // Only the text is required; images are optional, and imageString may be "".
                if (content.isEmpty()) {
                    showToast("请填写您宝贵的意见或建议")
                    return
                }
                addFeedback(content, imageString)
            }
        }
    }

    /**
     * 提交反馈
     */
    private fun addFeedback(content: String, imageUrls: String) {
        val observable = ApiClient.instance.retrofit.create(UserInfoApi::class.java).addFeedback(content, imageUrls)
                .compose(NetworkScheduler.compose())

        // Binding until DESTROY disposes the request, so the callbacks cannot fire after the
        // activity is destroyed.
        observable.bindUntilEvent(this@AddFeedbackActivity, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<Any>(this) {
                    override fun success(data: Any?) {
                        showToast("提交成功")
                        finish()
                    }

                    override fun failure(statusCode: String?, msg: String?) {
                        showToast(msg)
                    }
                })
    }

    override fun onTakeSuccess(photoRequestCode: Int, resultList: List<String>) {
        if (resultList.isNotEmpty()) {
            // The !! throws if the file cannot be encoded.
            val base64 = EUtil.fileToBase64(File(resultList[0]))!!
            UpdateLoadImagesTool.uploadImages(this@AddFeedbackActivity, object : UpdateLoadImagesTool.OnCompleteListener {
                override fun onUploadSuccess(imgUrl: String) {
                    imgList.last.path = imgUrl
                    // Slot counts go 1, then 2, then 3 across uploads; once three exist, no slot
                    // is added, and a further upload overwrites the third path.
                    if (addImgItemAdapter!!.itemCount < 3)
                        addImgItemAdapter!!.addData(AddImgBean())
                    addImgItemAdapter!!.notifyDataSetChanged()
                }
            }, base64)
        }
    }

    // Joins non-empty paths, each followed by a comma, so URLs a and b give "a,b," and no images
    // give "".
    private fun getImageString(): String {
        var imgString = ""
        for (imgBean in imgList) {
            if (!imgBean.path.isNullOrEmpty()) {
                imgString += imgBean.path + ","
            }
        }
        return imgString
    }
}
