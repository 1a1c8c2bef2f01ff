/*
 * Lists a question's choices, labelled by position. The row at curPosition shows a dot and red
 * text, and the others are grey. A new curPosition appears only once rows are bound again.
 */
package com.miritra.ui.home.exam

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.miritra.R
import com.miritra.bean.ExamBean
import com.ruffian.library.widget.RTextView

class ExamItemAdapter(data: List<ExamBean.Title>)
    : BaseQuickAdapter<ExamBean.Title, BaseViewHolder>(R.layout.adapter_exam_item, data) {

    private val titles = arrayOf("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L")
    /**
     * 当前位置
     */
    var curPosition = -1

    override fun convert(helper: BaseViewHolder, item: ExamBean.Title) {
        val textView = helper.getView<RTextView>(R.id.tvExamChoice)
        val isSelect = helper.adapterPosition == curPosition
        textView.isSelected = isSelect
        // The label comes from the row position, so position 2 shows "C".
        textView.text = titles[helper.adapterPosition]
        if (isSelect) {
            textView.text = "●"
        }
        // The choice mark and the description share the same color rule.
        helper.setTextColor(R.id.tvExamChoice, if (helper.adapterPosition == curPosition) Color.RED else Color.GRAY)
        helper.setTextColor(R.id.tvExamDesc, if (helper.adapterPosition == curPosition) Color.RED else Color.GRAY)
        helper.setText(R.id.tvExamDesc, item.content)
    }
}
