/*
 * Logs in with the seed user, opens the complaint tab of the home screen and checks that each
 * appeal row opens the detail screen for its task type, with the tips and actions of complaint
 * mode. The test cancels, resubmits and submits through those screens, then returns to the home
 * screen and checks the shorter appeal list.
 */
package com.miritra.ui.complaint

import android.app.Activity
import android.support.v7.widget.RecyclerView
import com.miritra.*
import com.miritra.bean.ComplaintData.TaskAppealViewsBean
import com.miritra.ui.task.*
import com.miritra.ui.task.flow.MyFlowTaskStartDetailActivity
import com.miritra.ui.task.payment.MyPaymentTaskDetailActivity
import com.miritra.ui.task.payment.MyPaymentToCommentActivity
import com.miritra.ui.task.review.MyReviewTaskDetailActivity
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class ComplaintTest {
    @Before
    fun setUp() { freshStart(); logIn() }

    @Test
    fun appealsOpenTheirTasksInComplaintMode() {
        val home = homeTab(R.id.navigation_complaint)
        val list = home.supportFragmentManager.fragments.first { it is ComplaintMainFragment }.view!!
        loaded(list)
        // The seed holds five appeals.
        assertEquals(5, rows(list).data.size)
        fun <T : Activity> open(type: Int, reviewType: Int, cls: Class<T>): T {
            // indexOfFirst gives -1 when no appeal has that type and review type.
            val i = rows(list).data.indexOfFirst { (it as TaskAppealViewsBean).type == type && it.reviewType == reviewType }
            row(list.findViewById<RecyclerView>(R.id.recyclerView), i).performClick()
            // follow fails unless the started activity is of class cls.
            return follow(home, cls).withBean()
        }
        val flow = open(1, 0, MyFlowTaskStartDetailActivity::class.java)
        assertTrue(flow.shown(R.id.llReCommit))

        // Type 2 with review type 1 is the wrong-shop case. It shows that tip, offers no resubmit,
        // and its cancel button hides once it succeeds.
        val wrongShop = open(2, 1, MyPaymentTaskDetailActivity::class.java)
        assertTrue(wrongShop.text(R.id.tvComplaintTip).contains("拍错店铺") && !wrongShop.shown(R.id.tvReCommit))
        assertEquals("操作成功!", clickForToast(wrongShop, R.id.tvReturnCancel))
        assertFalse(wrongShop.shown(R.id.tvReturnCancel))

        val goodReview = open(2, 2, MyPaymentTaskDetailActivity::class.java)
        assertEquals("任务好评审核未通过", goodReview.text(R.id.tvComplaintTipTitle))
        goodReview.click(R.id.tvReCommit)
        follow(goodReview, MyPaymentToCommentActivity::class.java).withBean()

        val ask = open(3, 0, MyPaymentTaskDetailActivity::class.java)
        assertEquals("取消问大家任务", ask.text(R.id.tvReturnCancel))
        assertEquals("操作成功!", clickForToast(ask, R.id.tvReturnCancel))

        val append = open(4, 0, MyPaymentTaskDetailActivity::class.java)
        append.click(R.id.tvReCommit)
        val review = follow(append, MyReviewTaskDetailActivity::class.java).withBean()
        assertEquals("提交成功！", clickForToast(review, R.id.tvSubmit))

        returnResult(home, ask)
        idleUntil { rows(list).data.size == 2 }
        // Of the five appeals, the cancelled wrong-shop one (type 2), the cancelled ask (3) and
        // the submitted append (4) drop out. That leaves the flow appeal (1) and the good-review
        // one (2).
        assertEquals(listOf(1, 2), rows(list).data.map { (it as TaskAppealViewsBean).type }.sorted())
    }
}
