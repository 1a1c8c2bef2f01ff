/*
 * Binds each feedback entry: avatar, a nested three-column grid of image URLs, name, status, date,
 * content and the first reply. A tap on a nested image is forwarded to OnImageClickListener with
 * the entry's full URL list and the tapped index. ImgItemAdapter draws one URL per cell.
 */
package com.miritra.ui.user.feedback

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.miritra.R
import com.miritra.base.expand.formatTimeYMD
import com.miritra.base.expand.gone
import com.miritra.base.expand.loadImg
import com.miritra.base.expand.visible
import com.miritra.bean.FeedbackItemBean

class FeedbackItemAdapter(data: List<FeedbackItemBean>, listener: OnImageClickListener) : BaseQuickAdapter<FeedbackItemBean, BaseViewHolder>(R.layout.adapter_feedback_item, data) {
    /**
     * Comes from the constructor but stays public and nullable, and taps are dropped while it is
     * null.
     */
    var listener: OnImageClickListener? = null

    init {
        this.listener = listener
    }

    override fun convert(helper: BaseViewHolder, item: FeedbackItemBean) {
        val imgFeedbackHead = helper.getView<ImageView>(R.id.imgIcon)
        imgFeedbackHead.loadImg(item.headImage, R.drawable.img_def)

        val feedbackRecyclerView = helper.getView<RecyclerView>(R.id.rvImgs)
        val imgs = item.imageUrls
        // A fresh nested adapter is created on every bind that has images. Entries without images
        // keep whatever adapter a recycled holder had.
        if (imgs != null && imgs.isNotEmpty()) {
            val imgItemAdapter = ImgItemAdapter(imgs)
            feedbackRecyclerView.adapter = imgItemAdapter
            feedbackRecyclerView.layoutManager = GridLayoutManager(helper.itemView.context, 3)
            imgItemAdapter.setOnItemClickListener { _, _, position -> listener?.onImageClick(item.imageUrls!!, position) }
        }
        // The same emptiness check hides the grid, so a stale adapter from recycling stays out of
        // view.
        helper.setVisible(R.id.rvImgs, !item.imageUrls.isNullOrEmpty())

        helper.setText(R.id.tvName, item.nickName)
                .setText(R.id.tvStatus, item.status)
                .setText(R.id.tvTime, item.createTime?.formatTimeYMD() + " 发布")
                .setText(R.id.tvContent, item.content)

        val glFeedbackViews = item.glFeedbackViews
        // The reply block shows only when the first reply has content, and any later replies are
        // never displayed.
        if (glFeedbackViews == null || glFeedbackViews.isEmpty()
                || glFeedbackViews[0].content.isNullOrEmpty()) {
            helper.getView<View>(R.id.llBack).gone()
        } else {
            helper.setText(R.id.tvBackContent, glFeedbackViews[0].content)
            helper.getView<View>(R.id.llBack).visible()
        }
    }

    class ImgItemAdapter(data: List<String>) :
            BaseQuickAdapter<String, BaseViewHolder>(R.layout.adapter_img_item, data) {

        override fun convert(helper: BaseViewHolder, item: String) {
            val imgAdapterItem = helper.getView<ImageView>(R.id.imgItem)
            imgAdapterItem.loadImg(item, R.drawable.img_def)
        }
    }

    interface OnImageClickListener {
        /**
         * data is the whole URL list of one entry, and position is the index of the tapped image
         * within it.
         */
        fun onImageClick(data: List<String>, position: Int)
    }
}
