/*
 * Shows each appeal entry from a ComplaintData list as one row of the adapter_complain_item
 * layout: image, task code, creation date, shop name, price, a type-dependent description, the
 * type text and a fixed status label. The copy area is registered as a child click, so whichever
 * screen owns the adapter handles it with the row position.
 */
package com.miritra.ui.complaint

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.miritra.R
import com.miritra.base.expand.formatMoney
import com.miritra.base.expand.formatTimeYMD
import com.miritra.base.expand.loadImg
import com.miritra.bean.ComplaintData

class ComplaintItemAdapter(data: MutableList<ComplaintData.TaskAppealViewsBean>):
    BaseQuickAdapter<ComplaintData.TaskAppealViewsBean, BaseViewHolder>(R.layout.adapter_complain_item, data) {


    override fun convert(helper: BaseViewHolder, item: ComplaintData.TaskAppealViewsBean) {
        helper.getView<ImageView>(R.id.imgView).loadImg(item.skuMainImage, R.drawable.img_def)
        // Registering llCopy routes its taps to the owner's OnItemChildClickListener, not to the
        // row's item click.
        helper.setText(R.id.tvTaskCode,item.no)
                .addOnClickListener(R.id.llCopy)
                .setText(R.id.tvTime,item.createTime.formatTimeYMD())
                .setText(R.id.tvTitle,item.shopName)
                .setText(R.id.tvPrice,item.taskPrice.formatMoney())
                .setText(R.id.tvDesc,if(item.type==1){
                    "流量任务"
                }else{
                    "预付金额："+item.salePrice.formatMoney()
                })
                .setText(R.id.tvTaskName,item.typeStr())
                .setText(R.id.tvState,"申诉中")

        // The return marker is shown only when isReturnCharge is exactly 1, so 0 or 2 both hide
        // it.
        helper.setVisible(R.id.tvReturn,item.isReturnCharge==1)

    }
}
