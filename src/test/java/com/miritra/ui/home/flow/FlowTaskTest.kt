/*
 * Robolectric tests of the flow-task pool screen reached from the home tab's entry. They cover
 * claiming a task with the picked account, the refusals when there is no account, when the account
 * limit is reached or when a claim is not allowed, and adding an account while the screen is
 * paused. launchFlow logs in, opens home, clicks the entry and builds FlowTaskActivity from the
 * intent home started. It then waits for the first 12 pool rows and for the second load to finish.
 * claim clears the shadow dialog and toast records before each click, so refused and claimed only
 * match what that click produced.
 */
package com.miritra.ui.home.flow

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.miritra.AppTestRunner
import com.miritra.R
import com.miritra.api.OrderApi
import com.miritra.api.UserInfoApi
import com.miritra.base.network.ApiClient
import com.miritra.bean.FlowTaskData
import com.miritra.follow
import com.miritra.freshStart
import com.miritra.idleFor
import com.miritra.idleUntil
import com.miritra.logIn
import com.miritra.setStandInAccount
import com.miritra.ui.HomeActivity
import com.miritra.ui.task.flow.MyFlowTaskListActivity
import com.miritra.ui.task.flow.MyFlowTaskStartDetailActivity
import com.miritra.ui.user.account.AddTaobaoAccountActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.ApiStubServer

@RunWith(AppTestRunner::class)
class FlowTaskTest {
    @Before
    fun setUp() = freshStart()

    /** Opens the screen from the home tab's entry, as follow() does, keeping its controller. */
    private fun launchFlow(mobile: String = "13800000000"): ActivityController<FlowTaskActivity> {
        // The default mobile is the one most tests use; the no-account test passes another number
        // to get a buyer without accounts.
        logIn(mobile)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.rlFlowTask).performClick()
        val intent = shadowOf(home).nextStartedActivity
        // The screen is built from the very intent home started, so any extras home put on it
        // reach FlowTaskActivity unchanged.
        assertEquals(FlowTaskActivity::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(FlowTaskActivity::class.java, intent).setup()
        // Twelve rows means the first page of the pool has arrived; the first test shows that
        // loading more leaves the count at 12.
        idleUntil { screen.get().flowAdapter!!.data.size == 12 }
        idleFor(500) // initView and onResume each load the task list: let the second reply land too
        return screen
    }

    /**
     * Drops the controller; only the add-account test keeps it, to pause and resume the screen.
     */
    private fun openFlow(mobile: String = "13800000000") = launchFlow(mobile).get()

    /**
     * Layout of a scrolled-to row happens on a later main-looper pass, so the view holder is
     * polled for before its itemView is read.
     */
    private fun RecyclerView.row(i: Int): View {
        scrollToPosition(i)
        idleUntil { findViewHolderForAdapterPosition(i) != null }
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * The pool list is looked up inside flowRefreshlayout, so another RecyclerView with the id
     * recyclerView elsewhere on the screen is not picked up by mistake.
     */
    private fun pool(a: Activity) = a.findViewById<View>(R.id.flowRefreshlayout).findViewById<RecyclerView>(R.id.recyclerView)
    private fun accounts(a: Activity) = a.findViewById<RecyclerView>(R.id.rvFlowAccount)

    private fun claim(a: FlowTaskActivity, i: Int): String {
        // The id is read before the click, because a successful claim removes the item from the
        // adapter (12 rows become 11 in the first test).
        val id = a.flowAdapter!!.getItem(i)!!.id!!
        // Clearing both records first means an older dialog or toast cannot satisfy the wait that
        // follows.
        ShadowDialog.reset()
        ShadowToast.reset()
        pool(a).row(i).findViewById<View>(R.id.llGet).performClick()
        return id
    }

    /** Waits for the app's tip dialog with this text (home pop-ups may open dialogs of their own meanwhile). */
    private fun refused(text: String) = idleUntil {
        // Safe calls because other shown dialogs may lack public_dialog_content; any one dialog
        // with matching text ends the wait.
        ShadowDialog.getShownDialogs().any { it.findViewById<TextView>(R.id.public_dialog_content)?.text?.toString() == text }
    }

    private fun claimed() = idleUntil { ShadowToast.getTextOfLatestToast() == "领取成功" }

    @Test
    fun claimsAPoolTaskWithThePickedAccountAndListsItAsMine() {
        val flow = openFlow()
        val more = flow.findViewById<SmartRefreshLayout>(R.id.refreshView)
        // Laying out row 0 first makes sure the list is drawn before it is scrolled.
        pool(flow).row(0)
        // Scrolling far past the end triggers load-more; once it ends the row count is still 12,
        // so the second page adds nothing.
        pool(flow).scrollBy(0, 100000)
        assertTrue(more.isLoading)
        idleUntil { !more.isLoading }
        assertEquals(12, flow.flowAdapter!!.data.size)
        // Picking the second account refreshes the pool; the wait below lets that refresh finish
        // before the rows are read again.
        accounts(flow).row(1).performClick()
        idleUntil { !more.isRefreshing }
        assertEquals("tb_buyer_01", accounts(flow).row(1).findViewById<TextView>(R.id.tvUserName).text.toString())
        // Only the picked row, index 1, shows its vUserIndex marker; row 0 keeps it INVISIBLE
        // rather than GONE.
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE), (0..1).map { accounts(flow).row(it).findViewById<View>(R.id.vUserIndex).visibility })
        val id = claim(flow, 0)
        claimed()
        // The claimed task leaves the pool, so 12 becomes 11.
        assertEquals(11, flow.flowAdapter!!.data.size)
        // follow checks that the started screen is the start detail and hands it back; its "id"
        // extra must be the claimed task's id.
        assertEquals(id, follow(flow, MyFlowTaskStartDetailActivity::class.java).intent.getStringExtra("id"))
        // The "my tasks" list is built directly with status 4 and title 待操作 rather than reached
        // through the UI.
        val mine = Robolectric.buildActivity(MyFlowTaskListActivity::class.java,
                Intent().putExtra("status", 4).putExtra("title", "待操作")).setup().get()
        // The adapter's item type cannot be checked at runtime, hence the suppressed unchecked
        // cast.
        @Suppress("UNCHECKED_CAST")
        val rows = mine.findViewById<View>(R.id.noticeRefreshlayout).findViewById<RecyclerView>(R.id.recyclerView)
                .adapter as BaseQuickAdapter<FlowTaskData.FlowEntitySubViewsBean, *>
        // Exactly one row shows that the claim is listed once, under the account picked above.
        idleUntil { rows.data.size == 1 }
        assertEquals(id, rows.data[0].id)
        assertEquals("tb_buyer_01", rows.data[0].taobaoAccount)
    }

    @Test
    fun withNoAccountNothingIsClaimedAndTheAddButtonAsksTheStandIn() {
        val flow = openFlow("13900000001")
        // This mobile has no accounts, so the account list is empty before any claim.
        assertEquals(0, accounts(flow).adapter!!.itemCount)
        claim(flow, 0)
        // Read without waiting: the error toast is expected to be there as soon as the click
        // returns.
        assertEquals("任务或账号ID不存在", ShadowToast.getTextOfLatestToast())
        flow.findViewById<View>(R.id.btnAddTaobaoAccount).performClick()
        refused("请先完成实名认证再绑定淘宝账号")
        // The dialog must appear instead of the add form: no activity is started.
        assertEquals(null, shadowOf(flow).nextStartedActivity)
    }

    @Test
    fun addingAnAccountOpensTheFormUntilTheLimitThenToastsAndTheApprovedAccountIsListedOnReturn() {
        // The controller is kept so the screen can go through pause and resume around the account
        // being added.
        val screen = launchFlow()
        val flow = screen.get()
        flow.findViewById<View>(R.id.btnAddTaobaoAccount).performClick()
        // The start of the form may be posted, so the test waits for it before follow checks its
        // class.
        idleUntil { shadowOf(flow).peekNextStartedActivity() != null }
        follow(flow, AddTaobaoAccountActivity::class.java)
        // Pausing before adding means the resume below is what brings the new account into the
        // list.
        screen.pause()
        // The account is added straight through UserInfoApi, with the form's fields given as
        // arguments, instead of filling the form in.
        val added = ApiClient.instance.retrofit.create(UserInfoApi::class.java).addTaobaoAccount("tb_buyer_06", "男", 2,
                "500", 2, "数码,", "1234", "seed/a.png", "seed/b.png", "seed/c.png", "seed/d.png").blockingFirst()
        assertEquals("200", added.statusCode)
        setStandInAccount("\"acount\":\"tb_buyer_06\"", "status", 1) // approved
        screen.resume()
        // After resume the account list is polled until the approved tb_buyer_06 is in it.
        idleUntil { (accounts(flow).adapter as FlowAccountAdapter).data.any { it.acount == "tb_buyer_06" } }
        // Drains every queued start, so the null check at the end only sees what the second click
        // might start.
        while (shadowOf(flow).nextStartedActivity != null) Unit
        ShadowToast.reset()
        flow.findViewById<View>(R.id.btnAddTaobaoAccount).performClick()
        // With the new account the buyer is at the limit, so the button toasts rather than opening
        // the form.
        idleUntil { ShadowToast.getTextOfLatestToast() == "最多只能绑定5个淘宝账号" }
        assertEquals(null, shadowOf(flow).nextStartedActivity)
    }

    @Test
    fun aClaimIsRefusedForATakenTaskAndWhileOneIsOpenUntilItsDeadline() {
        val flow = openFlow()
        // Row 0's id is read under the default login, before another buyer takes that task.
        val taken = flow.flowAdapter!!.getItem(0)!!.id
        logIn("13900000002")
        // A second buyer claims it through the API with account 31005, then the default buyer logs
        // back in.
        assertEquals("200", ApiClient.instance.retrofit.create(OrderApi::class.java).receiveFlowTask(taken, "31005").blockingFirst().statusCode)
        logIn()
        claim(flow, 0)
        refused("任务已被领取")
        // After the refused claim row 1 is claimed, and the claimed task leaves the list, so the
        // next claim of row 1 targets another task.
        claim(flow, 1)
        claimed()
        claim(flow, 1)
        // With one claimed task still open, a new claim is refused.
        refused("请先完成已接任务")
        ApiStubServer.shared().advanceClock(61 * 60_000L)
        claim(flow, 1)
        claimed()
    }
}
