/*
 * Binds each description bean to a row showing its title and text, and registers child clicks on
 * the row and on its link. The link shows a grey, unclickable "passed" state when isDone is set,
 * and otherwise shows joinDes in the theme color.
 */
package com.miritra.ui.home.exam

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.miritra.App
import com.miritra.R
import com.miritra.bean.ExacDescBean
import com.ruffian.library.widget.RTextView

class ExamDescAdapter(data: List<ExacDescBean>)
    : BaseQuickAdapter<ExacDescBean, BaseViewHolder>(R.layout.adapter_exam_desc, data) {
    override fun convert(helper: BaseViewHolder, item: ExacDescBean) {
        helper.setText(R.id.tvExamTitle, item.title).setText(R.id.tvExamDesc, item.desc)
                .addOnClickListener(R.id.llExamEnterItem)
                .addOnClickListener(R.id.tvExamLink)
        val tvLink = helper.getView<RTextView>(R.id.tvExamLink)
        val delegate = tvLink.helper
        // Both branches set text, color and clickability, because a recycled row would otherwise
        // keep the previous item's values.
        if (item.isDone) {
            tvLink.text = "已通过"
            delegate.backgroundColorNormal = Color.GRAY
            tvLink.isClickable = false
        } else {
            tvLink.text = item.joinDes
            delegate.backgroundColorNormal = App.themeColor
            tvLink.isClickable = true
        }
    }
}
