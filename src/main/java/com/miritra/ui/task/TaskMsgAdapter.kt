/*
 * Shows task message counts in a list and supplies divider lines for it. The decoration chooses
 * lines by item position alone and treats positions as three columns.
 */
package com.miritra.ui.task

import android.content.Context
import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.miritra.R
import com.miritra.bean.TaskMsgBean
import com.yanyusong.y_divideritemdecoration.Y_Divider
import com.yanyusong.y_divideritemdecoration.Y_DividerBuilder
import com.yanyusong.y_divideritemdecoration.Y_DividerItemDecoration

class TaskMsgAdapter(data: MutableList<TaskMsgBean>) :
    BaseQuickAdapter<TaskMsgBean, BaseViewHolder>(R.layout.adapter_task_msg, data) {
    override fun convert(helper: BaseViewHolder, item: TaskMsgBean) {
        // The count is followed by a fixed unit suffix, so 7 becomes "7单".
        helper.setText(R.id.tvCount, item.count.toString() + "单")
            .setText(R.id.tvDesc, item.name)
    }


    class DividerItemDecoration(context: Context) : Y_DividerItemDecoration(context) {
        var dividerColor = Color.parseColor("#eeeeee")
        override fun getDivider(itemPosition: Int): Y_Divider? {
            var divider: Y_Divider? = null
            // After the first row, columns 0 and 1 get right and bottom lines and column 2 gets
            // only a bottom line. For example, position 5 gives 5 % 3 = 2, so it gets a bottom
            // line only. A negative position gives a negative remainder, matches no branch and
            // gets no divider.
            if (itemPosition < 0 || 2 < itemPosition) {
                when (itemPosition % 3) {
                    0, 1 -> divider = Y_DividerBuilder().setRightSideLine(true, dividerColor, 1f, 0f, 0f)
                        .setBottomSideLine(true, dividerColor, 1f, 0f, 0f).create()
                    2 -> divider = Y_DividerBuilder().setBottomSideLine(true, dividerColor, 1f, 0f, 0f)
                        .create()
                }
            } else {
                // The first three items also get a top line, which closes the upper edge.
                when (itemPosition) {
                    0, 1 -> divider = Y_DividerBuilder().setTopSideLine(true, dividerColor, 1f, 0f, 0f)
                        .setRightSideLine(true, dividerColor, 1f, 0f, 0f)
                        .setBottomSideLine(true, dividerColor, 1f, 0f, 0f).create()
                    2 -> divider = Y_DividerBuilder().setTopSideLine(true, dividerColor, 1f, 0f, 0f)
                        .setBottomSideLine(true, dividerColor, 1f, 0f, 0f).create()
                }
            }
            return divider
        }
    }
}
