/*
 * Binds each OperatingBean to one cell of the adapter_operating_item layout. The bean's drawable
 * resource becomes the icon and its name becomes the label.
 */
package com.miritra.ui.user

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.miritra.R
import com.miritra.bean.OperatingBean

class OperatingItemAdapter(data: List<OperatingBean>): BaseQuickAdapter<OperatingBean, BaseViewHolder>(R.layout.adapter_operating_item, data){
    override fun convert(helper: BaseViewHolder, item: OperatingBean) {
        helper.getView<ImageView>(R.id.imgOperatingIcon).setImageResource(item.imgSrc)
        helper.setText(R.id.tvOperatingName, item.name)
    }
}
