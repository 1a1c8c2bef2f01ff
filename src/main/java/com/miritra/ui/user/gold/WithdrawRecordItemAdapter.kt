/*
 * Binds one withdrawal record into a row: the amount formatted as money, the creation time as date
 * and time, and a status text whose field depends on operateType.
 */
package com.miritra.ui.user.gold

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.miritra.R
import com.miritra.base.expand.formatMoney
import com.miritra.base.expand.formatTimeYMD_HMS
import com.miritra.bean.WithdrawRecordData

class WithdrawRecordItemAdapter(var operateType: Int, data: List<WithdrawRecordData.WithdrawalsEntityViewsBean>) : BaseQuickAdapter<WithdrawRecordData.WithdrawalsEntityViewsBean, BaseViewHolder>(R.layout.adapter_withdraw_record_item, data) {

    override fun convert(helper: BaseViewHolder, item: WithdrawRecordData.WithdrawalsEntityViewsBean) {
        helper.setText(R.id.tvRecordMoney, item.amount.formatMoney())
                .setText(R.id.tvRecordTime, item.createTime.formatTimeYMD_HMS())
                .setText(R.id.tvRecordDesc, if (operateType == 1) item.statusStr else item.statusStr2)
    }
}
