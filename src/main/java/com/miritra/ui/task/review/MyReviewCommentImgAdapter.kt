/*
 * Renders each image URL string as a grid cell, showing a default drawable for missing images, and
 * reports taps and long presses on the image back through the adapter's child listeners.
 */
package com.miritra.ui.task.review

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.miritra.R
import com.miritra.base.expand.loadImg

class MyReviewCommentImgAdapter(data:List<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.adapter_my_review_comment_img_item, data) {

   override fun convert(helper: BaseViewHolder, item: String?) {
       val ivComment = helper.getView<ImageView>(R.id.ivComment)
       ivComment.loadImg(item,R.drawable.img_def)
       // Registering both listeners here lets the activity preview on tap and download on long
       // press.
       helper.addOnLongClickListener(R.id.ivComment)
       helper.addOnClickListener(R.id.ivComment)
   }

}
