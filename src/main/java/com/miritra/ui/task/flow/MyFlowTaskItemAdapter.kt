/*
 * Binds one flow task per row: fixed fields and click targets first, then the status-specific part
 * chosen by listStatus, which is one value for the whole list rather than read from each item. For
 * the in-progress status (4) it runs a countdown per row and keeps each item's last bind time in a
 * weak map, so every rebind shortens the remaining time. The countdown's end callback writes 0
 * back into the item, so later binds hide the timer.
 */
package com.miritra.ui.task.flow

import android.os.SystemClock
import android.widget.ImageView

import cn.iwgang.countdownview.CountdownView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.miritra.R
import com.miritra.base.expand.formatTimeYMD
import com.miritra.base.expand.loadImg
import com.miritra.bean.FlowTaskData
import java.util.WeakHashMap

class MyFlowTaskItemAdapter(
    var listStatus: Int,
    data: MutableList<FlowTaskData.FlowEntitySubViewsBean>) :
    BaseQuickAdapter<FlowTaskData.FlowEntitySubViewsBean, BaseViewHolder>(R.layout.adapter_my_flow_task_item, data) {
    // When each in-progress item was last bound, in elapsed-realtime seconds.
    private val boundAt = WeakHashMap<FlowTaskData.FlowEntitySubViewsBean, Long>()

    override fun convert(helper: BaseViewHolder, item: FlowTaskData.FlowEntitySubViewsBean) {
        helper.getView<ImageView>(R.id.imgView)!!.loadImg(item.skuMainImage,R.drawable.img_def)
        // The status text, reason line and countdown views are hidden first, so a recycled row
        // carries none of another status's views; each branch below shows only what it needs.
        helper.setText(R.id.tvTaskCode,item.no)
            .setText(R.id.tvTime, item.createTime.formatTimeYMD())
            .setText(R.id.tvShopName,item.shopName)
            .setText(R.id.tvPrice,item.totalCost)
            .addOnClickListener(R.id.llCopy)
            .addOnClickListener(R.id.tvTaskCancel)
            .addOnClickListener(R.id.tvTaskStart)
            .setGone(R.id.tvTaskDest,false)
            .setGone(R.id.llTaskStart,false)
            .setGone(R.id.tvCountDownView,false)
            .setGone(R.id.countDownView,false)


        when(listStatus){
            4-> {//进行中;

                val countDownView = helper.getView<CountdownView>(R.id.countDownView)

                helper.setText(R.id.tvTaskStatus, "进行中")

                // The seconds since the item's last bind are taken off, so a row bound again (e.g.
                // scrolled back) counts down from what is left, not from the time it was loaded with.
                val now = SystemClock.elapsedRealtime() / 1000
                // put returns the previous bind time, or null on the first bind, when nothing is
                // subtracted. Example: an item loaded with 300 and bound at 1000, then bound again
                // at 1030, drops to 270.
                item.countDownTime -= now - (boundAt.put(item, now) ?: now)
                // Item state 13 hides the timer whatever time remains.
                val  isCountDown = item.stauts != 13 && item.countDownTime > 0
                helper.setVisible(R.id.llTaskStart,true)
                    .setVisible(R.id.tvCountDownView,isCountDown)
                    .setVisible(R.id.countDownView,isCountDown)

                //倒计时
                countDownView.start(item.countDownTime * 1000)
                // Zero is stored on end so the next bind computes isCountDown as false.
                countDownView.setOnCountdownEndListener(object : CountdownView.OnCountdownEndListener {
                    override fun onEnd(cv: CountdownView?) {
                        try {
                            item.countDownTime = 0
                            helper.setVisible(R.id.tvCountDownView, false).setVisible(R.id.countDownView, false)
                        } catch (e: Exception) {
                        }
                    }

                })
            }
            5-> {//已取消
                helper.setText(R.id.tvTaskStatus, "已取消")
                helper.setVisible(R.id.tvTaskDest,true)

                helper.setText(R.id.tvTaskDest,"原因："+(item.cancleReason?:""))
            }
            6-> {//待审核
                helper.setText(R.id.tvTaskStatus, "待审核")
                helper.setVisible(R.id.tvTaskDest,true)
                helper.setText(R.id.tvTaskDest,"商家正在审核任务，通过即可返佣金")
            }
            7->{//审核不通过
                helper.setText(R.id.tvTaskStatus, "审核不通过")
            }
            8,9->{//已完成
                helper.setText(R.id.tvTaskStatus, "已完成")
                helper.setVisible(R.id.tvTaskDest,true)
                helper.setText(R.id.tvTaskDest,"恭喜您已完成任务")
            }
        }

    }

}
