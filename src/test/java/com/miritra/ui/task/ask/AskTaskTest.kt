/*
 * Walks one ask task from its list to submission. Submitting is refused first for missing
 * screenshots and then for a missing invite time. Two pictures are picked and the year is set from
 * the date dialog. After a successful submit the result is returned to the list, which must then
 * drop Q66001 and keep one row.
 */
package com.miritra.ui.task.ask

import android.content.DialogInterface
import com.miritra.*
import com.miritra.ui.task.*
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowAlertDialog
import java.util.Calendar

@RunWith(AppTestRunner::class)
class AskTaskTest {
    @Before
    fun setUp() { freshStart(); logIn() }

    @Test
    fun answerWithScreenshotsAndSubmit() {
        val list = tile(homeTab(R.id.navigation_task), R.id.rvAskTask, 0, MyAskTaskListActivity::class.java)
        assertEquals(2, rows(list).data.size)
        // The row is found by number so the test does not depend on list order.
        row(list, indexOfNo(list, "Q66001")).performClick()
        val d = follow(list, MyAskTaskDetailActivity::class.java).withBean()
        assertEquals("机械键盘 87键", d.text(R.id.tvGoodsName))
        assertEquals("请上传截图", clickForToast(d, R.id.tvSubmit))
        // Each pick waits for its upload before the next one starts.
        pick(d, d.findViewById(R.id.img1))
        pick(d, d.findViewById(R.id.img2))
        assertEquals("请输入邀请时间", clickForToast(d, R.id.tvSubmit))
        d.click(R.id.etYear)
        // Accepting the date dialog unchanged fills in today's year, checked on the next line.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(Calendar.getInstance().get(Calendar.YEAR).toString(), d.text(R.id.etYear))
        assertEquals("提交成功！", clickForToast(d, R.id.tvSubmit))
        assertTrue(d.isFinishing)
        // The finished detail's result reaches the list, which reloads down to the remaining row.
        returnResult(list, d)
        idleUntil { rows(list).data.size == 1 }
        assertEquals(-1, indexOfNo(list, "Q66001"))
    }
}
