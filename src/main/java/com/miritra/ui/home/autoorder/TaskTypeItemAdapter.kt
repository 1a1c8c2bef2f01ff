/*
 * Binds each task type to a row with its icon and name, showing the selected background and darker
 * text when selected is true.
 */
package com.miritra.ui.home.autoorder

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.miritra.R
import com.miritra.bean.TaskTypeBean

/**
 * 任务类型列表的适配器
 */
class TaskTypeItemAdapter(data: List<TaskTypeBean>) :
    BaseQuickAdapter<TaskTypeBean, BaseViewHolder>(R.layout.adapter_order_type_item, data) {

    override fun convert(helper: BaseViewHolder, item: TaskTypeBean) {
        helper.setImageResource(R.id.imgTypeIcon, item.imgRes)
        helper.setText(R.id.tvTypeName, item.name)
        helper.setVisible(R.id.llTypeSelectedBg, item.selected)
        // Selected rows use #666666 and others use #999999, matching the account list's colours.
        helper.setTextColor(
            R.id.tvTypeName, if (item.selected) Color.parseColor("#666666")
                            else Color.parseColor("#999999"))
    }
}
