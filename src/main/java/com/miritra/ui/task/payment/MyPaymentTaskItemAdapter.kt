/*
 * Fills one payment task card per item with product image, code, creation date, shop, prices and
 * badges. Copy, cancel, start and comment taps go to the adapter's child click listener. The
 * adapter-wide listStatus decides the status label, the hint line and which action area shows.
 * Only listStatus 1 runs a CountdownView, and its remaining seconds are kept in the item's own
 * countDownTime so they survive rebinding.
 */
package com.miritra.ui.task.payment

import android.os.SystemClock
import android.widget.ImageView
import cn.iwgang.countdownview.CountdownView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.miritra.R
import com.miritra.base.expand.formatMoney
import com.miritra.base.expand.formatTimeYMD
import com.miritra.base.expand.loadImg
import com.miritra.bean.PaymentTaskData
import java.util.WeakHashMap

class MyPaymentTaskItemAdapter(var listStatus: Int, data: MutableList<PaymentTaskData.PaymentEntitySubViewsBean>)
    : BaseQuickAdapter<PaymentTaskData.PaymentEntitySubViewsBean, BaseViewHolder>(R.layout.adapter_my_payment_task_item, data) {
    // When each item with a countdown was last bound, in elapsed-realtime seconds.
    private val boundAt = WeakHashMap<PaymentTaskData.PaymentEntitySubViewsBean, Long>()

    override fun convert(helper: BaseViewHolder, item: PaymentTaskData.PaymentEntitySubViewsBean) {
        helper.getView<ImageView>(R.id.imgView).loadImg(item.skuMainImage, R.drawable.img_def)

        helper.setText(R.id.tvTaskCode, item.no)
                .setText(R.id.tvTime, item.createTime.formatTimeYMD())
                .setText(R.id.tvShopName, item.shopName)
                .setText(R.id.tvPrice, item.buyerPriceTotal.formatMoney())
                .setText(R.id.tvPaymentPrice, "预付金额：" + item.advanceCost.formatMoney())
                .setText(R.id.tvTodayTab, item.cateIdTipStr)
        // isGoodReview 2 shows only the image badge, 3 only the comment badge, and 4 both; any
        // other value hides both.
        helper.setVisible(R.id.tvPointImage, item.isGoodReview == 2 || item.isGoodReview == 4)
        helper.setVisible(R.id.tvPointComment, item.isGoodReview == 3 || item.isGoodReview == 4)
        helper.setVisible(R.id.tvReturn, item.isReturnCharge == 1)
        helper.addOnClickListener(R.id.llCopy)
                .addOnClickListener(R.id.tvCancel)
                .addOnClickListener(R.id.tvTaskStart)
                .addOnClickListener(R.id.tvTaskComment)
        val countDownView = helper.getView<CountdownView>(R.id.countdownView)
        // Holders are reused across rows, so the hint, start area, countdown and comment button
        // are all set to GONE first, and each branch below shows only what it needs.
        helper.setGone(R.id.tvTaskDest, false)
                .setGone(R.id.llTaskStart, false)
                .setGone(R.id.countdownView, false)
                .setGone(R.id.tvTaskComment, false)


        // The label is shown by default; the else branch makes it invisible, keeping its space,
        // for list statuses not handled here.
        helper.setVisible(R.id.tvTaskStatus, true)
        when (listStatus) {
            5 -> {
                helper.setText(R.id.tvTaskStatus, "待好评")
                helper.setVisible(R.id.tvTaskDest, true)
                helper.setVisible(R.id.tvTaskComment, true)
                helper.setText(R.id.tvTaskDest, "请务必物流签收后再评论")
            }
            1 -> {
                // The seconds since the item's last bind are taken off, so a row bound again counts
                // down from what is left, not from the time it was loaded with.
                val now = SystemClock.elapsedRealtime() / 1000
                // put returns the previous bind time, or null on the first bind, where now stands
                // in so nothing is subtracted. For example, 600 s left, bound at 1000 and again at
                // 1090, gives 510.
                item.countDownTime -= now - (boundAt.put(item, now) ?: now)
                // Item status 13 or no time left hides the timer and its label, though the view is
                // still started.
                val isCountDown = !(item.status == 13 || item.countDownTime <= 0)
                countDownView.start(item.countDownTime * 1000)
                helper.setText(R.id.tvTaskStatus, if (item.status == 1) "待访问" else "待支付")
                helper.setVisible(R.id.llTaskStart, true)
                        .setVisible(R.id.tvCountDownView,isCountDown)
                        .setVisible(R.id.countdownView,isCountDown)
                // The listener is set again on each bind in this branch, so it refers to the item
                // just bound. Zeroing countDownTime keeps later binds from showing the timer
                // again.
                countDownView.setOnCountdownEndListener(object : CountdownView.OnCountdownEndListener {
                    override fun onEnd(cv: CountdownView?) {
                        try {
                            item.countDownTime = 0;
                            helper.setVisible(R.id.tvCountDownView, false)
                                    .setVisible(R.id.countdownView, false)
                        } catch (e: Exception) {
                        }
                    }
                })
            }

            3 ->{
                // Only item status 3 and 8 get a label and hint here; any other status gets empty
                // text in both.
                helper.setText(R.id.tvTaskStatus, if(item.status == 3) "待发货" else if(item.status == 8) "待审核" else "")
                helper.setVisible(R.id.tvTaskDest, true)
                helper.setText(R.id.tvTaskDest, if(item.status == 3)"商家正在审核任务，通过即可返本金" else if(item.status == 8)"商家正在审核评价，通过即可返佣金" else "")
            }
            2 -> {
                helper.setText(R.id.tvTaskStatus, "已取消")
                helper.setVisible(R.id.tvTaskDest, true)
                helper.setText(R.id.tvTaskDest, "原因 : ${item.cancleReason}")
            }

            11 -> {
                helper.setText(R.id.tvTaskStatus, "已完成")
                helper.setVisible(R.id.tvTaskDest, true)
                helper.setText(R.id.tvTaskDest, "恭喜您已完成任务")
            }
            else->{
                helper.setVisible(R.id.tvTaskStatus, false)
            }
        }
    }
}
