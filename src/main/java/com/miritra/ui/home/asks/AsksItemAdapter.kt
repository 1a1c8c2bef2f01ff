/*
 * Binds each AsksBean to one adapter_notice_item row of a BaseQuickAdapter list, filling only its
 * tvTitle text.
 */
package com.miritra.ui.home.asks

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.miritra.R
import com.miritra.bean.AsksBean

class AsksItemAdapter(data: MutableList<AsksBean>) : BaseQuickAdapter<AsksBean, BaseViewHolder>(R.layout.adapter_notice_item, data) {
    override fun convert(helper: BaseViewHolder, item: AsksBean) {
        helper.setText(R.id.tvTitle, item.title)
    }
}
