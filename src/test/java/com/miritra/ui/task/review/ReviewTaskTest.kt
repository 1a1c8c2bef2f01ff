package com.miritra.ui.task.review

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import com.miritra.AppTestRunner
import com.miritra.R
import com.miritra.follow
import com.miritra.freshStart
import com.miritra.idleUntil
import com.miritra.logIn
import com.miritra.ui.task.*
import com.miritra.ui.task.ask.MyAskTaskDetailActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import com.miritra.base.widget.SimpleBottomDialog

@RunWith(AppTestRunner::class)
class ReviewTaskTest {
    @Before
    fun setUp() { freshStart(); logIn() }

    @Test
    fun saveReviewImagesAndSubmitTheScreenshot() {
        val home = homeTab(R.id.navigation_task)
        row(home.findViewById<RecyclerView>(R.id.rvReviewTask), 0).performClick()
        val list = follow(home, MyReviewTaskListActivity::class.java).also { loaded(it.window.decorView) }
        row(list, indexOfNo(list, "P20240001")).performClick()
        val d = follow(list, MyReviewTaskDetailActivity::class.java)
        idleUntil { d.bean != null }
        assertEquals("用了一周，续航依旧很好，推荐购买。", d.text(R.id.tvReviewContent))
        row(d.findViewById<RecyclerView>(R.id.rvImg), 0).findViewById<View>(R.id.ivComment).performLongClick()
        idleUntil { toast() != null }
        assertEquals("图片保存成功!", toast())
        d.click(R.id.tvSubmit)
        assertEquals("请上传截图", toast())
        pick(d, d.findViewById(R.id.img1))
        d.click(R.id.tvSubmit)
        idleUntil { d.isFinishing }
        assertEquals("提交成功！", toast())
        returnResult(list, d)
        idleUntil { rows(list).data.size == 1 }
    }

    private fun <T : Activity> open(cls: Class<T>, id: String) = Robolectric.buildActivity(cls,
            Intent(RuntimeEnvironment.getApplication(), cls).putExtra("id", id)).setup().get()

    @Test
    fun finishedAskAndReviewTasksAreReadOnly() {
        val ask = open(MyAskTaskDetailActivity::class.java, "66003")
        idleUntil { ask.bean != null }
        assertFalse(ask.shown(R.id.tvSubmit))
        assertTrue(ask.text(R.id.etYear).isNotEmpty())
        ask.click(R.id.etYear)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        ask.click(R.id.img1)
        assertFalse(ShadowDialog.getLatestDialog() is SimpleBottomDialog)
        assertTrue(watcherShown(ask))
        val review = open(MyReviewTaskDetailActivity::class.java, "67003")
        idleUntil { review.bean != null }
        assertFalse(review.shown(R.id.tvSubmit))
        review.click(R.id.img1)
        assertFalse(ShadowDialog.getLatestDialog() is SimpleBottomDialog)
        assertTrue(watcherShown(review))
    }
}
