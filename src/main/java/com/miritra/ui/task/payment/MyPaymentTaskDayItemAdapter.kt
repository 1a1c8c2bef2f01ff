/*
 * Colors each day row by whether it is active. Active rows get the theme color with white text and
 * a white arrow; the rest get white with grey text and a plain arrow. The result is also written
 * back onto the item as canClick.
 */
package com.miritra.ui.task.payment

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.miritra.App
import com.miritra.R
import com.miritra.bean.AdvancePaymentDetailData

class MyPaymentTaskDayItemAdapter(var taskStatus: Int, data: List<AdvancePaymentDetailData.PayEntitySubDaysViews>)
    : BaseQuickAdapter<AdvancePaymentDetailData.PayEntitySubDaysViews, BaseViewHolder>(R.layout.adapter_my_payment_task_day_item, data) {
    override fun convert(halper: BaseViewHolder, item: AdvancePaymentDetailData.PayEntitySubDaysViews) {
        val status = item.status
        halper.setText(R.id.tvTitle, item.getTypeStr(data.size))

        // A row is active when its status is 0, or when taskStatus is 3 and it is the last row.
        // For example, with taskStatus 3 and four rows, position 3 is active whatever its status,
        // and other rows only when their status is 0.
        item.canClick = (status == 0 || (taskStatus == 3 && halper.adapterPosition == itemCount - 1))
        if (item.canClick) {
            halper.setBackgroundColor(R.id.itemRoot, App.themeColor)
            halper.setTextColor(R.id.tvTitle, Color.WHITE)
            halper.setImageResource(R.id.ivForward, R.drawable.forward_icon_white)
            item.canClick = true
        } else {
            halper.setBackgroundColor(R.id.itemRoot, Color.WHITE)
            halper.setTextColor(R.id.tvTitle, Color.parseColor("#666666"))
            halper.setImageResource(R.id.ivForward, R.drawable.forward_icon)
            item.canClick = false
        }
    }
}
