/*
 * Binds each flow sub-entry to a row showing its user phone, formatted total cost and item name.
 */
package com.miritra.ui.home.flow

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.miritra.R
import com.miritra.base.expand.formatMoney
import com.miritra.bean.FlowData

class FlowItemAdapter(data: MutableList<FlowData.FlowEntitySubViewsBean>) : BaseQuickAdapter<FlowData.FlowEntitySubViewsBean, BaseViewHolder>(R.layout.adapter_flow_item, data) {
    override fun convert(helper: BaseViewHolder, item: FlowData.FlowEntitySubViewsBean) {
        // The extra cost and its add label show only when extraCost is above zero, so an extraCost
        // of 0 hides both. Taps on llGet go to the adapter's child click listener rather than its
        // row click listener.
        helper.setText(R.id.tvName, item.userPhone)
                .setText(R.id.tvMoney1, item.totalCost.formatMoney())
                .setText(R.id.tvMoney2, item.extraCost.formatMoney())
                .setVisible(R.id.tvMoney2, item.extraCost > 0)
                .setVisible(R.id.tvAdd, item.extraCost > 0)
                .setText(R.id.tvTaskAction, item.itemName)
                .addOnClickListener(R.id.llGet)

    }
}
