package com.miritra.ui.task.ask

import android.content.DialogInterface
import android.support.v7.widget.RecyclerView
import com.miritra.AppTestRunner
import com.miritra.R
import com.miritra.follow
import com.miritra.freshStart
import com.miritra.idleUntil
import com.miritra.logIn
import com.miritra.ui.task.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowAlertDialog
import java.util.Calendar

@RunWith(AppTestRunner::class)
class AskTaskTest {
    @Before
    fun setUp() { freshStart(); logIn() }

    @Test
    fun answerWithScreenshotsAndSubmit() {
        val home = homeTab(R.id.navigation_task)
        row(home.findViewById<RecyclerView>(R.id.rvAskTask), 0).performClick()
        val list = follow(home, MyAskTaskListActivity::class.java).also { loaded(it.window.decorView) }
        assertEquals(2, rows(list).data.size)
        row(list, indexOfNo(list, "Q66001")).performClick()
        val d = follow(list, MyAskTaskDetailActivity::class.java)
        idleUntil { d.bean != null }
        assertEquals("机械键盘 87键", d.text(R.id.tvGoodsName))
        assertTrue(d.shown(R.id.tvSubmit))
        d.click(R.id.tvSubmit)
        assertEquals("请上传截图", toast())
        pick(d, d.findViewById(R.id.img1))
        pick(d, d.findViewById(R.id.img2))
        d.click(R.id.tvSubmit)
        assertEquals("请输入邀请时间", toast())
        d.click(R.id.etYear)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(Calendar.getInstance().get(Calendar.YEAR).toString(), d.text(R.id.etYear))
        d.click(R.id.tvSubmit)
        idleUntil { d.isFinishing }
        assertEquals("提交成功！", toast())
        returnResult(list, d)
        idleUntil { rows(list).data.size == 1 }
        assertEquals(-1, indexOfNo(list, "Q66001"))
    }
}
