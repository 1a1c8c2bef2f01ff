package com.miritra.ui.task.flow

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.miritra.R
import com.miritra.base.expand.loadImg
import com.miritra.bean.FlowDetailData

/**
 * isEdit is read on every bind, so changing it only affects rows that are bound again afterwards.
 */
class MyFlowTaskImgItemAdapter(
    data: List<FlowDetailData.FlowEntitySubViewBean.FlowEntitySubItemViewsBean>,
    var isEdit: Boolean) :
    BaseQuickAdapter<FlowDetailData.FlowEntitySubViewBean.FlowEntitySubItemViewsBean, BaseViewHolder>(R.layout.adapter_my_flow_task_img_item, data) {


    override fun convert(helper: BaseViewHolder, item: FlowDetailData.FlowEntitySubViewBean.FlowEntitySubItemViewsBean) {
        // A null or empty URL skips the image load and shows the placeholder, so a recycled row
        // does not keep the previous row's picture.
        if (!item.imageUrl.isNullOrEmpty()){
            helper.getView<ImageView>(R.id.img).loadImg(item.imageUrl,R.drawable.img_def)
        } else helper.setImageResource(R.id.img, R.drawable.img_def)

        helper.setText(R.id.tvTipTitle,item.listName).addOnClickListener(R.id.img_del_item)
        // The delete icon is shown only in edit mode.
        helper.setVisible(R.id.img_del_item,isEdit)

        if (isEdit)helper.addOnClickListener(R.id.img_del_item)
    }
}
