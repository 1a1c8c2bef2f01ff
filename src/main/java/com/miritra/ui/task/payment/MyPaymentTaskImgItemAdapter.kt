/*
 * Lists sub-items as a dot-prefixed name above an image loaded from the item's URL, with a default
 * drawable as the fallback.
 */
package com.miritra.ui.task.payment

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.miritra.R
import com.miritra.base.expand.loadImg
import com.miritra.bean.PaymentTaskStartData

class MyPaymentTaskImgItemAdapter(data: MutableList<PaymentTaskStartData.PayEntitySubItemViewsBean>)
    : BaseQuickAdapter<PaymentTaskStartData.PayEntitySubItemViewsBean, BaseViewHolder>(R.layout.adapter_my_payment_task_img_item, data) {
    override fun convert(helper: BaseViewHolder, item: PaymentTaskStartData.PayEntitySubItemViewsBean) {
        // Only the image, not the name, is registered for child clicks, so the host sees just
        // image taps.
        helper.setText(R.id.tvItemName, "·" + item.listName).addOnClickListener(R.id.ivImgShow)
        helper.getView<ImageView>(R.id.ivImgShow).loadImg(item.imageUrl,R.drawable.img_def)
    }
}
