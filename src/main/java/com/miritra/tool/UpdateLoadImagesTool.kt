/*
 * Uploads one image, passed as a string together with its file suffix, through
 * CommonApi.upLoadImages and reports the outcome to an optional OnCompleteListener. The returned
 * image URL decides between success and failure. The request stops when the activity is destroyed.
 */
package com.miritra.tool

import com.miritra.api.CommonApi
import com.miritra.base.expand.showToast
import com.miritra.base.network.ApiClient
import com.miritra.base.network.databean.RequestCallback
import com.miritra.bean.UploadImageData
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler

/***
 * @description: 上传图片
 */
object UpdateLoadImagesTool {
    /**
     * listener comes before fileString, so a caller that keeps the default listener has to pass
     * fileString by name.
     */
    fun uploadImages(
            context: RxAppCompatActivity,
            listener: OnCompleteListener? = null,
            fileString: String,
            suffix: String = "jpg"
    ) {
        ApiClient.instance.retrofit.create(CommonApi::class.java)
                .upLoadImages(fileString, suffix)
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(context, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<UploadImageData>(context) {
                    override fun success(data: UploadImageData?) {
                        val imgUrl = data?.imageView?.imageUrl
                        // A missing or blank URL counts as failure; for example, "  " calls
                        // onUploadFail.
                        if (imgUrl?.isNotBlank() == true)
                            listener?.onUploadSuccess(imgUrl!!)
                        else
                            listener?.onUploadFail()
                    }

                    // The listener is told before the message is toasted.
                    override fun failure(statusCode: String?, msg: String?) {
                        listener?.onUploadFail()
                        context.showToast(msg)
                    }

                })
    }

    /**
     * Both methods have empty default bodies, so an implementer overrides only the ones it needs.
     */
    interface OnCompleteListener {
        open fun onUploadFail() {}

        open fun onUploadSuccess(imgUrl: String) {}
    }
}
