/*
 * Tests the buyer's own flow tasks. Pool subs are claimed through the API with claimFlow first, so
 * the lists have rows. Lists are opened from the task tab grid by tile index: 0 to-do, 1 waiting
 * for review, 3 cancelled. Detail screens are opened either by tapping a row or directly by id
 * with open. They cover submitting with screenshots, cancelling, withdrawing an appeal,
 * re-editing, buttons by status, the row countdown, and a failed upload followed by expiry.
 */
package com.miritra.ui.task.flow

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import cn.iwgang.countdownview.CountdownView
import com.miritra.*
import com.miritra.ui.task.*
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubserver.ApiStubServer
import java.time.Duration

@RunWith(AppTestRunner::class)
class FlowTaskTest {
    @Before
    fun setUp() { freshStart(); logIn() }

    /**
     * The tile index picks the status list: 0 to-do, 1 waiting, 3 cancelled.
     */
    private fun list(home: android.app.Activity, t: Int) = tile(home, R.id.rvFlowTask, t, MyFlowTaskListActivity::class.java)
    private fun start(id: String) = open(MyFlowTaskStartDetailActivity::class.java, id)

    @Test
    fun doFlowTaskWithScreenshotsAndSubmit() {
        // Claimed through the API so the to-do list has a running task to open.
        claimFlow("60002")
        val list = list(homeTab(R.id.navigation_task), 0)
        assertEquals("进行中", rowText(list, 0))
        row(list, 0).performClick()
        val d = follow(list, MyFlowTaskStartDetailActivity::class.java).withBean()
        assertEquals("淘口令", d.info(R.id.itemTaskType))
        assertTrue(d.text(R.id.tvTaoCodeStr).contains("AbCd1234") && d.text(R.id.tvStoreName).startsWith("店铺名称:简约"))
        assertEquals("请上传截图", clickForToast(d, R.id.tvSubmit))
        // The four fixed slots are filled first; the first row of rvOtherImg is a fifth upload.
        for (img in listOf(R.id.img1, R.id.img2, R.id.img3, R.id.img4)) pick(d, d.findViewById(img))
        pick(d, row(d.findViewById<RecyclerView>(R.id.rvOtherImg), 0))
        assertEquals("提交成功", clickForToast(d, R.id.tvSubmit))
        assertTrue(d.isFinishing)
        // Handing the result back makes the list start the submitted list, which follow then
        // takes.
        returnResult(list, d)
        val submitted = follow(list, MyFlowTaskListActivity::class.java)
        loaded(submitted.window.decorView)
        // The submitted task is found by its number rather than by position.
        assertEquals("待审核", rowText(submitted, indexOfNo(submitted, d.bean!!.no!!)))
    }

    @Test
    fun cancelATaskAndWithdrawAnAppeal() {
        claimFlow("60001")
        val home = homeTab(R.id.navigation_task)
        val todo = list(home, 0)
        row(todo, 0).findViewById<View>(R.id.tvTaskCancel).performClick()
        // An empty reason is refused with a toast and the row stays.
        answerEditDialog("")
        assertEquals("请输入取消原因", toast())
        row(todo, 0).findViewById<View>(R.id.tvTaskCancel).performClick()
        answerEditDialog("临时有事")
        // With a reason given, the only claimed task is cancelled and the to-do list empties.
        idleUntil { rows(todo).data.isEmpty() }
        assertEquals("取消成功！", toast())

        val waiting = list(home, 1)
        row(waiting, indexOfNo(waiting, "F20240004")).performClick()
        val d = follow(waiting, MyFlowTaskStartDetailActivity::class.java).withBean()
        // F20240004 is under appeal, so the resubmit bar shows instead of the submit button.
        assertTrue(d.shown(R.id.llReCommit) && !d.shown(R.id.tvSubmit))
        assertTrue(d.text(R.id.tvComplaintTip).startsWith("收藏截图不是本店商品"))
        assertEquals("取消成功！", clickForToast(d, R.id.tvTaskCancel))
        assertFalse(d.shown(R.id.tvTaskCancel))
        val cancelled = list(home, 3)
        // The three cancelled rows include the withdrawn F20240004.
        assertEquals(3, rows(cancelled).data.size)
        assertTrue(indexOfNo(cancelled, "F20240004") >= 0)
    }

    @Test
    fun submittedTaskShowsAndIsReEdited() {
        val d = open(MyFlowTaskDetailActivity::class.java, "62003")
        assertEquals(listOf("待审核", "F20240003"), listOf(d.info(R.id.itemTaskStatus), d.info(R.id.itemTaskNO)))
        assertTrue(d.shown(R.id.tvReUpload1) && d.shown(R.id.tvSubmit))
        pick(d, d.findViewById(R.id.tvReUpload1))
        // The re-upload must replace the seeded picture URL with a new one.
        val url = d.bean!!.accountImageUrl!!
        assertNotEquals("seed/shot-account.png", url)
        assertEquals("修改成功", clickForToast(d, R.id.tvSubmit))
        assertTrue(d.isFinishing)
        // Reopening the same sub shows the URL saved by the edit.
        assertEquals(url, start("62003").bean!!.accountImageUrl)
    }

    @Test
    fun buttonsFollowTheStatus() {
        val waiting = start("62003")
        // A sub waiting for review shows submit but no countdown, no resubmit bar and no title-bar
        // action.
        assertTrue(waiting.shown(R.id.tvSubmit) && !waiting.shown(R.id.llCountDownView) && !waiting.shown(R.id.llReCommit))
        assertFalse(waiting.shown(R.id.title_right_txt_white_border))
        val done = start("62001")
        // A finished sub shows neither button and is not editable.
        assertFalse(done.shown(R.id.tvSubmit) || done.shown(R.id.llReCommit) || done.isEditable)
    }

    @Test
    fun aRowBoundAgainCountsDownFromWhatIsLeft() {
        claimFlow("60001")
        val todo = list(homeTab(R.id.navigation_task), 0)
        // Each call rebinds row 0 and reads the remaining time in milliseconds.
        fun left() = row(todo, 0).findViewById<CountdownView>(R.id.countDownView).remainTime
        val first = left()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        rows(todo).notifyDataSetChanged() // as when the row is scrolled off and back
        // After 60 s the rebound row must show at least 50,000 ms less: for example a first value
        // of 3,600,000 must fall below 3,550,000.
        assertTrue(left() < first - 50_000)
    }

    @Test
    fun failedUploadLeavesTheSlotEmptyAndTheCountdownExpires() {
        val id = claimFlow("60001")
        val left = orderApi.getTaskDetail(id).blockingFirst().data!!.flowEntitySubView!!.countDownTime
        ApiStubServer.shared().advanceClock((left - 60) * 1000)
        val d = start(id)
        assertTrue(d.bean!!.countDownTime in 1..60)
        assertTrue(d.shown(R.id.tvSubmit) && d.shown(R.id.llCountDownView) && d.shown(R.id.title_right_txt_white_border) && d.shown(R.id.llCompare))
        // A text file is picked to make the upload fail.
        pick(d, d.findViewById(R.id.img1), pictureFile(png = false))
        assertEquals("不支持的图片格式", toast())
        // After the failed upload the slot's URL stays null, so submit still asks for screenshots.
        assertNull(d.accountImageUrl)
        assertEquals("请上传截图", clickForToast(d, R.id.tvSubmit))

        ApiStubServer.shared().advanceClock(61_000L)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(d.bean!!.countDownTime + 1))
        assertEquals("任务超时", toast())
        assertTrue(d.isFinishing)
        // Status 5 is queried by number, and single() requires exactly one match, whose cancel
        // reason mentions the timeout.
        val row = orderApi.getFlowList(status = 5, page = 1, no = d.bean!!.no).blockingFirst().data!!.flowEntitySubViews!!.single()
        assertTrue(row.cancleReason!!.contains("超时"))
    }
}
