/*
 * Exercises the feedback list and the form that adds to it. The list is opened from the third row
 * of the me tab's opinion list and must show two seeded items with their statuses, pictures and
 * reply. The form must refuse empty content and take a picture through addPicture. On submit it
 * closes, and after a pause and resume the list shows the new item first. setUp grants storage so
 * that the gallery pick can run.
 */
package com.miritra.ui.user.feedback

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.miritra.*
import com.miritra.bean.FeedbackItemBean
import com.miritra.ui.user.*
import com.miritra.ui.user.setting.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

/** Taps the add slot of the picture grid and picks a picture from the gallery. */
internal fun AddFeedbackActivity.addPicture(file: java.io.File) {
    val grid = findViewById<RecyclerView>(R.id.rvFeedbackImg)
    // The add slot is the grid's last position, and its view holder exists only after layout, so
    // the helper waits for it before clicking.
    idleUntil { grid.findViewHolderForAdapterPosition(grid.adapter!!.itemCount - 1) != null }
    grid.findViewHolderForAdapterPosition(grid.adapter!!.itemCount - 1)!!.itemView.findViewById<View>(R.id.imgAdd).performClick()
    ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_items).clickRow(0) // 手机相册
    pickPicture(this, file)
    idleUntilLoaded()
}

@RunWith(AppTestRunner::class)
class FeedbackTest {
    @Before
    fun setUp() {
        freshStart()
        logIn()
        grantStorage()
    }

    @Test
    fun feedbackListShowsRepliesAndImagesAndNewFeedbackIsAdded() {
        val home = openMeTab()
        home.findViewById<RecyclerView>(R.id.rvMyOpinion).clickRow(2) // 意见反馈
        // The intent that home started is built into a full activity, so the test keeps a
        // controller it can later pause and resume.
        val main = Robolectric.buildActivity(FeedbackMainActivity::class.java, shadowOf(home).nextStartedActivity).setup()
        val list = main.get().findViewById<RecyclerView>(R.id.recyclerView)
        @Suppress("UNCHECKED_CAST") val adapter = list.adapter as BaseQuickAdapter<FeedbackItemBean, *>
        idleUntil { adapter.data.size == 2 }
        // Waits until row i has been laid out, then returns its item view; rows off screen or not
        // yet bound have no holder.
        fun row(i: Int): View { idleUntil { list.findViewHolderForAdapterPosition(i) != null }; return list.findViewHolderForAdapterPosition(i)!!.itemView }
        assertEquals("未处理" to "已处理", row(0).findViewById<TextView>(R.id.tvStatus).text.toString() to row(1).findViewById<TextView>(R.id.tvStatus).text.toString())
        assertEquals(View.GONE, row(0).findViewById<View>(R.id.llBack).visibility) // newest: not answered, one picture
        assertEquals(1, row(0).findViewById<RecyclerView>(R.id.rvImgs).adapter!!.itemCount)
        // The older item has been answered, so its reply text is shown.
        assertEquals("您好，工作日提现一般24小时内到账，感谢您的建议。", row(1).findViewById<TextView>(R.id.tvBackContent).text.toString())

        main.get().click(R.id.rllAddFeedback)
        val add = follow(main.get(), AddFeedbackActivity::class.java)
        add.click(R.id.btSubmit)
        assertEquals("请填写您宝贵的意见或建议", ShadowToast.getTextOfLatestToast())
        // An empty submit only shows a toast; the form stays open.
        assertFalse(add.isFinishing)
        add.addPicture(com.miritra.ui.user.pictureFile())
        // Two grid items: the picked picture and the add slot after it.
        assertEquals(2, add.findViewById<RecyclerView>(R.id.rvFeedbackImg).adapter!!.itemCount)
        add.type(R.id.etFeedbackContent, "希望增加夜间模式")
        add.click(R.id.btSubmit)
        idleUntil { add.isFinishing }
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())

        // Pausing and resuming the list screen makes it load again. It now has three items, with
        // the new one at index 0 carrying its one picture URL.
        main.pause().resume()
        idleUntil { adapter.data.size == 3 }
        assertEquals("希望增加夜间模式", adapter.data[0].content)
        assertEquals(1, adapter.data[0].imageUrls!!.size)
    }
}
