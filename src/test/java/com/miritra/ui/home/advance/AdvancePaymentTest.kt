/*
 * Robolectric tests of claiming advance-payment tasks from the screen opened by the home entry
 * rlAdvancePaymentTask. open() logs in with a mobile number and waits for both the 11-task list
 * and the account list. claim() records a task's id, resets dialogs and toasts, and taps the row's
 * llGet button, so later waits see only new messages. The tests check that a claim removes the
 * task, opens its detail and lists it among the user's tasks. They also check the refusals for a
 * missing address and for an unfinished payment task.
 */
package com.miritra.ui.home.advance

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.miritra.AppTestRunner
import com.miritra.R
import com.miritra.api.OrderApi
import com.miritra.base.network.ApiClient
import com.miritra.bean.PaymentTaskData
import com.miritra.follow
import com.miritra.freshStart
import com.miritra.idleFor
import com.miritra.idleUntil
import com.miritra.logIn
import com.miritra.ui.HomeActivity
import com.miritra.ui.task.payment.MyPaymentTaskDetailActivity
import com.miritra.ui.task.payment.MyPaymentTaskListActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(AppTestRunner::class)
class AdvancePaymentTest {
    @Before
    fun setUp() = freshStart()

    private fun open(mobile: String = "13800000000"): AdvancePaymentActivity {
        logIn(mobile)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.rlAdvancePaymentTask).performClick()
        val pay = follow(home, AdvancePaymentActivity::class.java)
        idleUntil { pay.advanceAdapter!!.data.size == 11 && pay.findViewById<RecyclerView>(R.id.rvAdvanceAccount).adapter!!.itemCount > 0 }
        idleFor(500) // initView and onResume each load the list: let the second reply land too
        return pay
    }

    /**
     * Scrolls so the row is laid out before it waits for its holder.
     */
    private fun RecyclerView.row(i: Int): View {
        scrollToPosition(i)
        idleUntil { findViewHolderForAdapterPosition(i) != null }
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun claim(a: AdvancePaymentActivity, i: Int): String {
        // The id is read before the tap, because a successful claim removes the row and shifts
        // what index i points to.
        val id = a.advanceAdapter!!.getItem(i)!!.id!!
        ShadowDialog.reset()
        ShadowToast.reset()
        a.findViewById<View>(R.id.advanceRefreshlayout).findViewById<RecyclerView>(R.id.recyclerView).row(i)
                .findViewById<View>(R.id.llGet).performClick()
        return id
    }

    /** Waits for the app's tip dialog with this text (home pop-ups may open dialogs of their own meanwhile). */
    private fun refused(text: String) = idleUntil {
        // Matches any shown dialog by its exact content text, not only the latest one.
        ShadowDialog.getShownDialogs().any { it.findViewById<TextView>(R.id.public_dialog_content)?.text?.toString() == text }
    }

    @Test
    fun claimsAPaymentTaskWithThePickedAccountAndListsItAsMine() {
        val pay = open()
        val accounts = pay.findViewById<RecyclerView>(R.id.rvAdvanceAccount)
        // Selecting account row 1 makes it the account the claim is made with.
        accounts.row(1).performClick()
        assertEquals("tb_buyer_01", accounts.row(1).findViewById<TextView>(R.id.tvUserName).text.toString())
        idleUntil { pay.advanceAdapter!!.data.size == 11 }
        val id = claim(pay, 0)
        idleUntil { ShadowToast.getTextOfLatestToast() == "领取成功" }
        // There are 11 tasks before the claim and 10 after it, because the claimed task leaves the
        // list.
        assertEquals(10, pay.advanceAdapter!!.data.size)
        assertEquals(id, follow(pay, MyPaymentTaskDetailActivity::class.java).intent.getStringExtra("id"))
        // The list opened with status 1 must show the claimed task as its only row, also with
        // status 1.
        val mine = Robolectric.buildActivity(MyPaymentTaskListActivity::class.java,
                Intent().putExtra("status", 1).putExtra("title", "待操作")).setup().get()
        @Suppress("UNCHECKED_CAST")
        val rows = mine.findViewById<View>(R.id.noticeRefreshlayout).findViewById<RecyclerView>(R.id.recyclerView)
                .adapter as BaseQuickAdapter<PaymentTaskData.PaymentEntitySubViewsBean, *>
        idleUntil { rows.data.size == 1 }
        assertEquals(id, rows.data[0].id)
        assertEquals(1, rows.data[0].status)
    }

    @Test
    fun aClaimNeedsAnAddressAndNoOpenPaymentTaskButAnOpenFlowTaskDoesNotCount() {
        // The claim for this second user is refused with a dialog. The test checks its text for
        // the address tip.
        val other = open("13900000002")
        claim(other, 0)
        refused("请先绑定收货地址")
        val pay = open()
        // A flow task is claimed through the API first. The payment claim below must still
        // succeed, so an open flow task does not block it.
        val flowId = ApiClient.instance.retrofit.create(OrderApi::class.java).getFlowList(1).blockingFirst().data!!.flowEntitySubViews!![0].id
        assertEquals("200", ApiClient.instance.retrofit.create(OrderApi::class.java).receiveFlowTask(flowId, "31001").blockingFirst().statusCode)
        claim(pay, 0)
        idleUntil { ShadowToast.getTextOfLatestToast() == "领取成功" }
        // A second payment claim while the first is still open is refused.
        claim(pay, 0)
        refused("请先完成已接任务")
    }
}
