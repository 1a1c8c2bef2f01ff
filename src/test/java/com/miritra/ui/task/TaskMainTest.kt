/*
 * Checks the task tab: its four grids show per-status counts for the flow, advance-payment, review
 * and ask tasks. Tapping tiles opens each list with the expected rows, titles and statuses, and
 * searching by a number narrows a list to matching rows. Each list is reached through tile, which
 * waits for at least one row, and rows are read through row and rowText.
 */
package com.miritra.ui.task

import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.miritra.*
import com.miritra.bean.ReviewTaskData
import com.miritra.ui.task.ask.MyAskTaskListActivity
import com.miritra.ui.task.flow.MyFlowTaskListActivity
import com.miritra.ui.task.payment.MyPaymentTaskListActivity
import com.miritra.ui.task.review.MyReviewTaskListActivity
import org.junit.Assert.assertEquals
import org.junit.*
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class TaskMainTest {
    @Before
    fun setUp() { freshStart(); logIn() }

    @Test
    fun countsPerTypeAndStatusOpenTheListsWithSearch() {
        val home = homeTab(R.id.navigation_task)
        // Reads each tile's tvCount, laying out every tile with row() first so off-screen tiles
        // have a view.
        fun counts(id: Int) = home.findViewById<RecyclerView>(id).let { g -> (0 until g.adapter!!.itemCount).map { row(g, it).findViewById<TextView>(R.id.tvCount).text.toString() } }
        idleUntil { counts(R.id.rvAdvancePaymentTask)[1] == "3单" }
        assertEquals(listOf("0单", "2单", "2单", "1单"), counts(R.id.rvFlowTask))
        assertEquals(listOf("0单", "3单", "2单", "2单", "1单"), counts(R.id.rvAdvancePaymentTask))
        assertEquals(listOf("2单", "1单", "1单", "1单"), counts(R.id.rvReviewTask))
        assertEquals(listOf("2单", "1单", "1单", "1单"), counts(R.id.rvAskTask))

        // Flow tile 1 opens a list of two 待审核 rows, and searching F20240004 leaves one row.
        val flow = tile(home, R.id.rvFlowTask, 1, MyFlowTaskListActivity::class.java)
        assertEquals(listOf("待审核", "待审核"), listOf(rowText(flow, 0), rowText(flow, 1)))
        search(flow, "F20240004")
        assertEquals(1, rows(flow).data.size)

        val pay = tile(home, R.id.rvAdvancePaymentTask, 1, MyPaymentTaskListActivity::class.java)
        assertEquals("商家审核任务", pay.text(R.id.title_center_txt))
        // Compared as a set, so the order of the three payment rows does not matter.
        assertEquals(setOf("待发货", "待审核"), (0..2).map { rowText(pay, it) }.toSet())
        search(pay, "P20240004")
        assertEquals(listOf("待审核"), listOf(rowText(pay, 0)))

        val ask = tile(home, R.id.rvAskTask, 0, MyAskTaskListActivity::class.java)
        assertEquals("提交问大家", ask.text(R.id.title_center_txt))
        assertEquals(2, rows(ask).data.size)

        val review = tile(home, R.id.rvReviewTask, 2, MyReviewTaskListActivity::class.java)
        // Review tile 2 lists only the sub numbered P20240008.
        assertEquals(listOf("P20240008"), rows(review).data.map { (it as ReviewTaskData.AppendReviewEntityViewsBean).subNo })
    }
}
