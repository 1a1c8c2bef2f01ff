/*
 * Binds each fund history record to one row of adapter_record_item, showing its amount, formatted
 * creation time, account and remark.
 */
package com.miritra.ui.user.gold

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.miritra.R
import com.miritra.base.expand.formatTimeYMD_HMS
import com.miritra.bean.RecordData

class RecordItemAdapter(data: List<RecordData.PayTransferHiViewsBean>) :
    BaseQuickAdapter<RecordData.PayTransferHiViewsBean, BaseViewHolder>(R.layout.adapter_record_item, data) {
    /**
     * createTime goes through formatTimeYMD_HMS; the other three fields are set as they arrive.
     */
    override fun convert(helper: BaseViewHolder, item: RecordData.PayTransferHiViewsBean) {
        helper.setText(R.id.tvRecordMoney, item.amount)
            .setText(R.id.tvRecordTime, item.createTime.formatTimeYMD_HMS())
            .setText(R.id.tvRecordTaskNmae, item.currentAccount)
            .setText(R.id.tvRecordCommission, item.remark)
    }
}
