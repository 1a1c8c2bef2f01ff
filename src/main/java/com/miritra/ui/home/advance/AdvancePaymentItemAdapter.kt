/*
 * Fills one task row from its bean and registers the llGet view, so taps on it reach the screen's
 * child-click listener.
 */
package com.miritra.ui.home.advance

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.miritra.R
import com.miritra.base.expand.formatMoney
import com.miritra.bean.AdvancePaymentData
import com.miritra.util.EUtil

class AdvancePaymentItemAdapter(data: MutableList<AdvancePaymentData.PayEntitySubViewsBean>) : BaseQuickAdapter<AdvancePaymentData.PayEntitySubViewsBean, BaseViewHolder>(R.layout.adapter_advance_payment_item, data) {

    override fun convert(helper: BaseViewHolder, item: AdvancePaymentData.PayEntitySubViewsBean) {

        // The extra cost and its plus sign show only when extraCost is above 0.0: with 5.0 both
        // show, and with 0.0 both hide. setVisible hides them as INVISIBLE, so they keep their
        // space. setGone instead removes a tag from the layout unless its flag equals exactly 1,
        // so a value such as 0 or 2 collapses it.
        helper.setText(R.id.tvTitle, item.cateIdTitle)
                .setText(R.id.tvDayTip, item.cateIdTipStr)
                .setText(R.id.tvName, item.userPhone)
                .setText(R.id.tvMoney1, item.buyerPriceTotal.formatMoney())
                .setText(R.id.tvMoney2, item.extraCost.formatMoney())
                .setVisible(R.id.tvMoney2,item.extraCost>0.0)
                .setVisible(R.id.tvAdd,item.extraCost>0.0)
                .setText(R.id.tvAdvancePaymentMoney,"预付金额："+EUtil.hintMoney(item.advanceCost.formatMoney()))
                .setText(R.id.tvDesc,"预计任务收入")
                .setGone(R.id.tvTag1,item.isCoupon==1)
                .setGone(R.id.tvTag2,item.isCreditCard==1)
                .setGone(R.id.tvTag3,item.isFlowersCard==1)
                .addOnClickListener(R.id.llGet)
    }
}
