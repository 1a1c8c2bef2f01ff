/*
 * Binds each TaobaoUpdateHiViewsBean to an adapter_naught_value_item row, showing its value after
 * a fixed label, its create time through formatTimeYMD_HMS, and a status text chosen from the
 * status code.
 */
package com.miritra.ui.user.account

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.miritra.R
import com.miritra.base.expand.formatTimeYMD_HMS
import com.miritra.bean.NaughtyValueData

class NaughtyValueItemAdapter(data: MutableList<NaughtyValueData.TaobaoUpdateHiViewsBean>) : BaseQuickAdapter<NaughtyValueData.TaobaoUpdateHiViewsBean, BaseViewHolder>(R.layout.adapter_naught_value_item,data) {

    override fun convert(helper: BaseViewHolder, item: NaughtyValueData.TaobaoUpdateHiViewsBean) {
        helper.setText(R.id.tvNaughtyValue,"淘气值 "+item.value)
                .setText(R.id.tvCreateTime,item.createTime.formatTimeYMD_HMS())
                .setText(R.id.tvStatus,when(item.status){
                    0 -> "审核中"
                    1 -> "审核通过"
                    2 -> "审核不通过"
                    else ->  ""
                })
    }
}
