package com.miritra.ui.task

import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.miritra.AppTestRunner
import com.miritra.R
import com.miritra.follow
import com.miritra.freshStart
import com.miritra.idleUntil
import com.miritra.logIn
import com.miritra.ui.task.ask.MyAskTaskListActivity
import com.miritra.ui.task.flow.MyFlowTaskListActivity
import com.miritra.ui.task.payment.MyPaymentTaskListActivity
import com.miritra.ui.task.review.MyReviewTaskListActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class TaskMainTest {
    @Before
    fun setUp() { freshStart(); logIn() }

    @Test
    fun countsPerTypeAndStatusOpenTheListsWithSearch() {
        val home = homeTab(R.id.navigation_task)
        val grid = { id: Int -> home.findViewById<RecyclerView>(id) }
        fun counts(id: Int) = (0 until grid(id).adapter!!.itemCount).map { row(grid(id), it).findViewById<TextView>(R.id.tvCount).text.toString() }
        idleUntil { counts(R.id.rvAdvancePaymentTask)[1] == "3单" }
        assertEquals(listOf("0单", "2单", "2单", "1单"), counts(R.id.rvFlowTask))
        assertEquals(listOf("0单", "3单", "2单", "2单", "1单"), counts(R.id.rvAdvancePaymentTask))
        assertEquals(listOf("2单", "1单", "1单", "1单"), counts(R.id.rvReviewTask))
        assertEquals(listOf("2单", "1单", "1单", "1单"), counts(R.id.rvAskTask))

        fun status(a: android.app.Activity, i: Int) = row(a, i).findViewById<TextView>(R.id.tvTaskStatus).text.toString()
        row(grid(R.id.rvFlowTask), 1).performClick()
        val flow = follow(home, MyFlowTaskListActivity::class.java).also { loaded(it.window.decorView) }
        assertEquals(listOf("待审核", "待审核"), listOf(status(flow, 0), status(flow, 1)))
        search(flow, "F20240004")
        assertEquals(1, rows(flow).data.size)

        row(grid(R.id.rvAdvancePaymentTask), 1).performClick()
        val pay = follow(home, MyPaymentTaskListActivity::class.java).also { loaded(it.window.decorView) }
        assertEquals("商家审核任务", pay.findViewById<TextView>(R.id.title_center_txt).text)
        assertEquals(setOf("待发货", "待审核"), (0..2).map { status(pay, it) }.toSet())
        search(pay, "P20240004")
        assertEquals(listOf("待审核"), listOf(status(pay, 0)))

        row(grid(R.id.rvAskTask), 0).performClick()
        val ask = follow(home, MyAskTaskListActivity::class.java).also { loaded(it.window.decorView) }
        assertEquals("提交问大家", ask.findViewById<TextView>(R.id.title_center_txt).text)
        assertEquals(2, rows(ask).data.size)

        row(grid(R.id.rvReviewTask), 2).performClick()
        val review = follow(home, MyReviewTaskListActivity::class.java).also { loaded(it.window.decorView) }
        assertEquals(1, rows(review).data.size)
        assertEquals("P20240008", (rows(review).data[0] as com.miritra.bean.ReviewTaskData.AppendReviewEntityViewsBean).subNo)
    }
}
