/*
 * Binds each account record to a list row showing its name, a status label and the audit time
 * formatted by formatTimeYMD.
 */
package com.miritra.ui.user.order

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.miritra.R
import com.miritra.base.expand.formatTimeYMD
import com.miritra.bean.TaobaoAccountBean

class OrderReviewItemAdapter(data: MutableList<TaobaoAccountBean>) :
    BaseQuickAdapter<TaobaoAccountBean, BaseViewHolder>(R.layout.adapter_order_review_item, data) {
    override fun convert(helper: BaseViewHolder, item: TaobaoAccountBean) {
        helper.setText(R.id.tvName, item.acount)
            .setText(
                R.id.tvStatus, when (item.status) {
                    0 -> "审核中"
                    1 -> "审核通过"
                    2 -> "审核不通过"
                    3 -> "永久封号"
                    4 -> "封号7天"
                    5 -> "未提交"
                    else -> ""
                }
            )
            .setText(R.id.tvTime, item.auditTime.formatTimeYMD())
    }

}
