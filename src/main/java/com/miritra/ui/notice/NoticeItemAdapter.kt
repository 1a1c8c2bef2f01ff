/*
 * Binds each notice to one list row and shows only its subject in the title view. No click
 * handling happens here.
 */
package com.miritra.ui.notice

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.miritra.R
import com.miritra.bean.NoticeBean

/**
 * 公告列表
 */
class NoticeItemAdapter(data: MutableList<NoticeBean>) :
    BaseQuickAdapter<NoticeBean, BaseViewHolder>(R.layout.adapter_notice_item, data) {

    override fun convert(helper: BaseViewHolder, item: NoticeBean) {
        helper.setText(R.id.tvTitle, item.subject)
    }
}
