/*
 * Covers the review-task flow and the read-only state of finished ask and review tasks. The review
 * test opens a task from the list and long-presses a review image to save it. It then submits a
 * screenshot, and when the detail hands its result back the list shrinks to one row. The read-only
 * test opens finished tasks 66003 and 67003 directly. Neither shows a submit button, and a tap on
 * their picture opens the watcher, not the bottom picker dialog.
 */
package com.miritra.ui.task.review

import android.support.v7.widget.RecyclerView
import android.view.View
import com.miritra.*
import com.miritra.base.widget.SimpleBottomDialog
import com.miritra.ui.task.*
import com.miritra.ui.task.ask.MyAskTaskDetailActivity
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(AppTestRunner::class)
class ReviewTaskTest {
    @Before
    fun setUp() { freshStart(); logIn() }

    @Test
    fun saveReviewImagesAndSubmitTheScreenshot() {
        val list = tile(homeTab(R.id.navigation_task), R.id.rvReviewTask, 0, MyReviewTaskListActivity::class.java)
        row(list, indexOfNo(list, "P20240001")).performClick()
        val d = follow(list, MyReviewTaskDetailActivity::class.java).withBean()
        assertEquals("用了一周，续航依旧很好，推荐购买。", d.text(R.id.tvReviewContent))
        // A long press on a review image saves it and reports the save with a toast.
        row(d.findViewById<RecyclerView>(R.id.rvImg), 0).findViewById<View>(R.id.ivComment).performLongClick()
        idleUntil { toast() != null }
        assertEquals("图片保存成功!", toast())
        assertEquals("请上传截图", clickForToast(d, R.id.tvSubmit))
        pick(d, d.findViewById(R.id.img1))
        assertEquals("提交成功！", clickForToast(d, R.id.tvSubmit))
        assertTrue(d.isFinishing)
        returnResult(list, d)
        idleUntil { rows(list).data.size == 1 }
    }

    @Test
    fun finishedAskAndReviewTasksAreReadOnly() {
        val ask = open(MyAskTaskDetailActivity::class.java, "66003")
        assertFalse(ask.shown(R.id.tvSubmit))
        assertTrue(ask.text(R.id.etYear).isNotEmpty())
        // A finished ask task keeps its filled year field, and tapping it opens no picker dialog.
        ask.click(R.id.etYear)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        ask.click(R.id.img1)
        assertTrue(watcherShown(ask) && ShadowDialog.getLatestDialog() !is SimpleBottomDialog)
        val review = open(MyReviewTaskDetailActivity::class.java, "67003")
        assertFalse(review.shown(R.id.tvSubmit))
        review.click(R.id.img1)
        assertTrue(watcherShown(review) && ShadowDialog.getLatestDialog() !is SimpleBottomDialog)
    }
}
