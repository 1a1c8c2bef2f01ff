/*
 * Binds one of the user's ask-everyone tasks to a list row: product image, task number, creation
 * date, shop, price and advance cost. It then sets a status label and a hint line that depends on
 * the status. The copy area is registered as a child click target so the hosting screen can react
 * to it.
 */
package com.miritra.ui.task.ask

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.miritra.R
import com.miritra.base.expand.formatMoney
import com.miritra.base.expand.formatTimeYMD
import com.miritra.base.expand.loadImg
import com.miritra.bean.AskTaskData

/**
 *我的问大家任务
 */
class MyAskTaskItemAdapter(
    var listStatus: Int, data: MutableList<AskTaskData.AskEveryoneSubViewsBean>
) : BaseQuickAdapter<AskTaskData.AskEveryoneSubViewsBean, BaseViewHolder>(
    R.layout.adapter_my_ask_task_item,
    data
) {
    override fun convert(helper: BaseViewHolder, item: AskTaskData.AskEveryoneSubViewsBean) {
        helper.getView<ImageView>(R.id.imgView)!!.loadImg(item.skuMainImage, R.drawable.img_def)
        helper.setText(R.id.tvTaskCode, item.no)
            .setText(R.id.tvTime, item.createTime.formatTimeYMD())
            .setText(R.id.tvShopName, item.shopName)
            .setText(R.id.tvPrice, item.buyAmout.formatMoney())
            .setText(R.id.tvPaymentMoney, "预付金额：" + item.advanceCost)
        // Both hint views are hidden first and shown again per status, because a recycled holder
        // would otherwise keep the previous row's visibility.
        helper.setVisible(R.id.tvReturn, item.isBackReturn == 1)
            .setVisible(R.id.tvTaskStart, false).setVisible(R.id.tvTaskDest, false)

        // Statuses 6 and 8 share the completed label. Any other status sets no status text and
        // leaves both hints hidden.
        when (item.status) {
            1 -> {
                helper.setText(
                    R.id.tvStatus, "待回答"
                ).setVisible(R.id.tvTaskStart, true)
            }
            4 -> {
                helper.setText(
                    R.id.tvStatus, "已取消"
                ).setVisible(R.id.tvTaskDest, true)
                    .setText(R.id.tvTaskDest, item.cancleReason)
            }
            5 -> {
                helper.setText(
                    R.id.tvStatus, "待审核"
                ).setVisible(R.id.tvTaskDest, true)
                    .setText(R.id.tvTaskDest, "商家正在审核任务，通过即可返佣金")
            }
            6, 8 -> {
                helper.setText(
                    R.id.tvStatus, "已完成"
                ).setVisible(R.id.tvTaskDest, true)
                    .setText(R.id.tvTaskDest, "恭喜您已完成回答问大家")
            }
        }

        // Taps on llCopy go to the adapter's child click listener, not to the item click.
        helper.addOnClickListener(R.id.llCopy)
    }
}
