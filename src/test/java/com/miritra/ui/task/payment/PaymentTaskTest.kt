/*
 * Drives the advance-payment task screens end to end against the stub server: a task is claimed,
 * found in a tab of the task list, opened in the detail screen, and worked day by day in the start
 * screen. Small helpers chain the screens: list taps a tile of the home tab, detail opens a task
 * by id, day reads a row of the detail screen's day list, and startDay follows that row into the
 * start screen. Finished screens hand their results back with returnResult, after which the detail
 * screen reloads its bean and its day titles.
 */
package com.miritra.ui.task.payment

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.miritra.*
import com.miritra.ui.task.*
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import stubserver.ApiStubServer

@RunWith(AppTestRunner::class)
class PaymentTaskTest {
    @Before
    fun setUp() { freshStart(); logIn() }

    /**
     * Tile t of rvAdvancePaymentTask picks the list tab. In these tests 0 is the to-do tab, 1
     * holds tasks under review, 2 holds those waiting for a comment, and 4 holds cancelled ones.
     */
    private fun list(home: Activity, t: Int) = tile(home, R.id.rvAdvancePaymentTask, t, MyPaymentTaskListActivity::class.java)
    private fun detail(id: String) = open(MyPaymentTaskDetailActivity::class.java, id)
    private fun day(d: Activity, i: Int) = row(d.findViewById<RecyclerView>(R.id.rvPaymentDayTask), i)
    private fun dayTitle(d: Activity, i: Int) = day(d, i).findViewById<TextView>(R.id.tvTitle).text.toString()
    /**
     * A click on a day row must start MyPaymentTaskStartDetailActivity, or follow fails.
     */
    private fun startDay(d: Activity, i: Int) = day(d, i).performClick().let { follow(d, MyPaymentTaskStartDetailActivity::class.java) }
            .withBean()

    @Test
    fun doPaymentTaskAndSubmitTheLastDay() {
        // claimPay returns the new task's id (see detail(claimPay(...)) below), so the to-do list
        // starts with this task in row 0.
        claimPay("FIRST_DAY_BUY")
        val list = list(homeTab(R.id.navigation_task), 0)
        assertEquals("待访问", rowText(list, 0))
        row(list, 0).performClick()
        val d = follow(list, MyPaymentTaskDetailActivity::class.java).withBean()
        assertEquals("当日任务", d.info(R.id.itemTaskType))
        // Tapping a goods picture opens the picture watcher. Back must close only the watcher and
        // leave the detail screen running.
        d.click(R.id.imgGoods1)
        assertTrue(watcherShown(d))
        d.onBackPressed()
        assertFalse(watcherShown(d) || d.isFinishing)
        assertTrue(dayTitle(d, 0).contains("可操作"))

        val s = startDay(d, 0)
        assertTrue(s.shown(R.id.llPay) && s.shown(R.id.tvSubmit))
        // The shop-name check answers a wrong name and the right name with different toasts.
        for ((typed, says) in listOf("优品数码店" to "店铺名称不正确", "优品数码旗舰店" to "店铺名称正确")) {
            s.type(R.id.etShopName, typed)
            assertEquals(says, clickForToast(s, R.id.tvCheck))
        }
        // Submission checks in a fixed order: the screenshot first, then the order number, and
        // only then the amount.
        assertEquals("请上传支付宝截图", clickForToast(s, R.id.tvSubmit))
        pick(s, s.findViewById(R.id.imgPay))
        assertEquals("请输入支付宝商户订单号", clickForToast(s, R.id.tvSubmit))
        s.type(R.id.etOrderNum, "2024060122001400009876543210")
        val money = s.findViewById<EditText>(R.id.etPaymentMoney)
        // Worked case of the amount filter: "99." with "001" appended becomes "99.00", because
        // only two decimals stay. A "1" inserted in front then gives "199.00".
        s.type(R.id.etPaymentMoney, "99.")
        money.text.append("001") // pasted decimals are cut to two
        money.text.insert(0, "1") // a digit before the point is kept
        assertEquals("199.00", money.text.toString())
        assertEquals("提交成功", clickForToast(s, R.id.tvSubmit))
        assertTrue(s.isFinishing)
        returnResult(d, s)
        // The reloaded bean has to reach status 3 before day 0's title can read as done.
        idleUntil { d.bean!!.status == 3 }
        assertTrue(dayTitle(d, 0).contains("已完成"))
    }

    @Test
    fun submitTheReviewScreenshots() {
        val list = list(homeTab(R.id.navigation_task), 2)
        row(list, indexOfNo(list, "P20240003")).findViewById<View>(R.id.tvTaskComment).performClick()
        val c = follow(list, MyPaymentToCommentActivity::class.java).withBean()
        assertEquals("手感清脆，做工扎实。", c.text(R.id.tvCommentContent))
        assertEquals(1, c.findViewById<RecyclerView>(R.id.rvCommentImg).adapter!!.itemCount)
        assertEquals("请上传截图", clickForToast(c, R.id.tvSubmit))
        pick(c, c.findViewById(R.id.img1))
        pick(c, c.findViewById(R.id.img2))
        assertEquals("提交成功！", clickForToast(c, R.id.tvSubmit))
        val review = list(homeTab(R.id.navigation_task), 1)
        assertEquals("待审核", rowText(review, indexOfNo(review, "P20240003")))
    }

    @Test
    fun cancelFromTheListOrTheDetail() {
        claimPay("FIRST_DAY_BUY")
        val home = homeTab(R.id.navigation_task)
        val todo = list(home, 0)
        row(todo, 0).findViewById<View>(R.id.tvCancel).performClick()
        answerEditDialog("不想做了")
        // Cancelling from a row takes that row out of the to-do list. The list is empty again once
        // the request is done.
        idleUntil { rows(todo).data.isEmpty() }
        assertEquals("取消成功！", toast())

        claimPay("SECOND_DAY_BUY")
        val again = list(home, 0)
        row(again, 0).performClick()
        val d = follow(again, MyPaymentTaskDetailActivity::class.java).withBean()
        d.click(R.id.title_right_txt_white_border)
        answerEditDialog("没时间")
        idleUntil { d.isFinishing }
        assertEquals("取消成功！", toast())
        val cancelled = list(home, 4)
        // Row 0 carries the reason of the latest cancellation, given from the detail screen.
        assertEquals(3, rows(cancelled).data.size)
        assertEquals("原因 : 没时间", rowText(cancelled, 0, R.id.tvTaskDest))
    }

    @Test
    fun buttonsFollowTheStatus() {
        // Task 65003 can still take a comment, so the comment row is clickable, its title carries
        // "(可操作)", and there is no cancel button. Finished task 65001 has neither the click nor
        // the suffix.
        val toReview = detail("65003")
        assertTrue(toReview.findViewById<View>(R.id.itemSubmitComment).isClickable)
        assertEquals("确认收货后，提交好评(可操作)", toReview.text(R.id.tvSubmitTitls))
        assertFalse(toReview.shown(R.id.title_right_txt_white_border))
        val done = detail("65001")
        assertFalse(done.findViewById<View>(R.id.itemSubmitComment).isClickable)
        assertEquals("确认收货后，提交好评", done.text(R.id.tvSubmitTitls))
        val doing = detail(claimPay("FIRST_DAY_BUY"))
        assertTrue(doing.shown(R.id.title_right_txt_white_border) && doing.shown(R.id.llCountDownView))
    }

    @Test
    fun daysOpenOneAfterAnotherAndExpire() {
        val d = detail(claimPay("SECOND_DAY_BUY"))
        val no = d.bean!!.no
        assertEquals("多日任务", d.info(R.id.itemTaskType))
        // Day 1 refuses to open while day 0 is still pending.
        day(d, 1).performClick()
        assertEquals("未到操作时间，请明天再来操作", toast())
        val s = startDay(d, 0)
        // Unlike the first-day buy, this day has no payment section and submits straight away.
        assertFalse(s.shown(R.id.llPay))
        assertEquals("提交成功", clickForToast(s, R.id.tvSubmit))
        assertEquals(13, orderApi.getAdvancePaymentList(1, 1, no).blockingFirst().data!!.payEntitySubViews!!.single().status)
        // The stub clock moves one day ahead before the result comes back, so day 1 becomes
        // operable.
        ApiStubServer.shared().advanceClock(24 * 3600_000L)
        returnResult(d, s)
        idleUntil { d.bean!!.status == 1 }
        assertTrue(dayTitle(d, 0).contains("已完成") && dayTitle(d, 1).contains("可操作"))
        // Two more days without acting on day 1 make the server cancel the task. The cancel reason
        // mentions a timeout.
        ApiStubServer.shared().advanceClock(2 * 24 * 3600_000L)
        val cancelled = orderApi.getAdvancePaymentList(2, 1, no).blockingFirst().data!!.payEntitySubViews!!.single()
        assertTrue(cancelled.cancleReason!!.contains("超时"))
    }
}
