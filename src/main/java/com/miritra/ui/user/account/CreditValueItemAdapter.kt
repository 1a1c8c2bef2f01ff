/*
 * Binds credit-level history items to rows of the adapter_cretid_value_item layout. For each item,
 * convert writes the level value, the creation time formatted by formatTimeYMD_HMS, and a status
 * label.
 */
package com.miritra.ui.user.account

import android.annotation.SuppressLint
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.miritra.R
import com.miritra.base.expand.formatTimeYMD_HMS
import com.miritra.bean.NaughtyValueData

class CreditValueItemAdapter(data: MutableList<NaughtyValueData.TaobaoUpdateHiViewsBean>) :
        BaseQuickAdapter<NaughtyValueData.TaobaoUpdateHiViewsBean, BaseViewHolder>(R.layout.adapter_cretid_value_item, data) {
    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: NaughtyValueData.TaobaoUpdateHiViewsBean) {
        // The level is placed after a fixed label, so a value of 3 shows as "信用等级 3".
        helper.setText(R.id.tvNaughtyValue, "信用等级 ${item.value}")
                .setText(R.id.tvCreateTime, item.createTime.formatTimeYMD_HMS())
                .setText(R.id.tvStatus, when (item.status) {
                    0 -> {
                        "审核中"
                    }
                    1 -> {
                        "审核通过"
                    }
                    2 -> {
                        "审核不通过"
                    }
                    else -> {
                        ""
                    }
                })
    }
}
