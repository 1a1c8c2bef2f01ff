/*
 * Fills one row of adapter_my_review_task_item for each review-task entry, showing its image, sub
 * number, date, shop, formatted amounts, a refund tag and a status label. A status can also show
 * tvTaskStart or a message line. Rows are recycled, so every bind hides both helper lines before
 * the status branch shows one again. It also registers llCopy, so the hosting screen can handle
 * copy taps.
 */
package com.miritra.ui.task.review

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.miritra.R
import com.miritra.base.expand.formatMoney
import com.miritra.base.expand.formatTimeYMD
import com.miritra.base.expand.loadImg
import com.miritra.bean.ReviewTaskData

class MyReviewTaskItemAdapter(data: List<ReviewTaskData.AppendReviewEntityViewsBean>) :
    BaseQuickAdapter<ReviewTaskData.AppendReviewEntityViewsBean, BaseViewHolder>(R.layout.adapter_my_review_task_item, data) {

    override fun convert(helper: BaseViewHolder, item: ReviewTaskData.AppendReviewEntityViewsBean) {
        (helper.getView<View>(R.id.imgView) as ImageView).loadImg(item.skuMainImage, R.drawable.img_def)
        helper.setText(R.id.tvTaskCode, item.subNo)
            .setText(R.id.tvTime, item.createTime.formatTimeYMD())
            .setText(R.id.tvShopName, item.shopName)
            .setText(R.id.tvPrice, item.buyAmout.formatMoney())
            .setText(R.id.tvPaymentMoney, "预付金额：" + item.advanceCost.formatMoney())

        // The tag shows only when isBackReturn is exactly 1; any other value, including 0, hides
        // it.
        helper.setVisible(R.id.tvReturn, item.isBackReturn == 1) //返款中

        // Both helper lines start hidden on every bind: status 1 then shows tvTaskStart, and
        // statuses 4, 5, 6 and 8 show tvTaskDest.
        helper.setVisible(R.id.tvTaskStart, false)
        helper.setVisible(R.id.tvTaskDest, false)

        // Any other status clears tvTaskStatus, so a recycled row does not keep the text of the
        // row this view last showed. Statuses 6 and 8 render identically.
        when (item.status) {
            8 -> {  //已完成
                helper.setText(R.id.tvTaskStatus, "已完成");
                helper.setVisible(R.id.tvTaskDest, true);
                helper.setText(R.id.tvTaskDest, "恭喜您已完成回答追评")
            }
            1 -> {  //待追评
                helper.setText(R.id.tvTaskStatus, "待追评");
                helper.setVisible(R.id.tvTaskStart, true);
            }
            4 -> {  //已取消
                helper.setText(R.id.tvTaskStatus, "已取消");
                helper.setVisible(R.id.tvTaskDest, true);
                // Unlike the fixed messages in the other branches, this text comes from the item
                // itself.
                helper.setText(R.id.tvTaskDest, item.cancleReason);
            }
            5 -> {  //待审核
                helper.setText(R.id.tvTaskStatus, "待审核");
                helper.setVisible(R.id.tvTaskDest, true);
                helper.setText(R.id.tvTaskDest, "商家正在审核追评，通过即可返佣金");
            }
            6 -> {  //已完成
                helper.setText(R.id.tvTaskStatus, "已完成");
                helper.setVisible(R.id.tvTaskDest, true);
                helper.setText(R.id.tvTaskDest, "恭喜您已完成回答追评");
            }
            else -> helper.setText(R.id.tvTaskStatus, "")
        }

        // Makes llCopy a child-click target, so a tap on it reaches the listener set with
        // setOnItemChildClickListener along with the row position.
        helper.addOnClickListener(R.id.llCopy)
    }

}
