/*
 * Shows each image URL string of the list in one row's ImageView, with a default drawable as the
 * fallback.
 */
package com.miritra.ui.task.payment

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.miritra.R
import com.miritra.base.expand.loadImg

class MyPaymentCommentImgAdapter(data: List<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.adapter_my_payment_comment_img_item, data) {
    override fun convert(helper: BaseViewHolder, item: String?) {
        helper.getView<ImageView>(R.id.ivComment).loadImg(item, R.drawable.img_def)
        // Long presses and taps on the image both reach the host through the adapter's child-view
        // listeners.
        helper.addOnLongClickListener(R.id.ivComment)
        helper.addOnClickListener(R.id.ivComment)
    }
}
