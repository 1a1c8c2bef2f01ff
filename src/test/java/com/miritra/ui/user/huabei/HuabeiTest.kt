/*
 * Tests the Huabei certification list and its detail screen. huabei() opens the list from the
 * second account grid entry and waits for its two seeded accounts: the uncertified one first, then
 * the certified one. An uncertified account must refuse a submit without a picture and, once a
 * picture is sent, show as under review both in the list and on a new detail screen. A certified
 * account shows its picture read-only and opens it in a viewer.
 */
package com.miritra.ui.user.huabei

import android.view.View
import android.view.ViewGroup
import com.github.ielse.imagewatcher.ImageWatcher
import com.miritra.*
import com.miritra.ui.user.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class HuabeiTest {
    @Before
    fun setUp() = freshStart()

    private fun huabei(): HuabeiMainActivity {
        val home = openMe()
        home.tapGrid(R.id.rvMyAccount, 1) // 花呗认证
        // The test waits for both rows because the list fills only after the server answers.
        return follow(home, HuabeiMainActivity::class.java).also { idleUntil { it.rowCount() == 2 } }
    }

    @Test
    fun uncertifiedAccountUploadsItsHuabeiCheck() {
        val main = huabei()
        assertEquals(listOf("tb_buyer_02" to "未认证", "tb_buyer_01" to "已认证"),
                (0..1).map { main.rowText(it, R.id.tvName) to main.rowText(it, R.id.tvStatus) })
        row(main.list(), 0).performClick()
        val detail = follow(main, HuabeiDetailActivity::class.java)
        assertEquals("未提交", detail.text(R.id.tvHuaBeiStatus))
        detail.tap(R.id.tvSubmit)
        assertEquals("请上传图片", toast())
        detail.pickPicture(R.id.imgHuaBei)
        assertEquals("提交成功", detail.submit(R.id.tvSubmit))
        returnTo(detail, main)
        // The list must update its status when the user returns from the detail screen, without
        // being reopened.
        idleUntil { main.rowText(0, R.id.tvStatus) == "正在审核" }

        row(main.list(), 0).performClick()
        val again = follow(main, HuabeiDetailActivity::class.java)
        idleUntil { again.text(R.id.tvHuaBeiStatus) == "等待审核" }
        // While the check waits for review, the submit button stays visible.
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.tvSubmit).visibility)
    }

    @Test
    fun certifiedCheckIsShownReadOnly() {
        val main = huabei()
        row(main.list(), 1).performClick()
        val detail = follow(main, HuabeiDetailActivity::class.java)
        idleUntil { detail.text(R.id.tvHuaBeiStatus) == "已认证" }
        assertEquals(View.GONE, detail.findViewById<View>(R.id.tvSubmit).visibility)
        detail.tap(R.id.imgHuaBei) // opens the picture instead of the picker
        val content = detail.findViewById<ViewGroup>(android.R.id.content)
        // The viewer is added as a child of the activity's content view, not started as a new
        // screen.
        assertTrue((0 until content.childCount).any { content.getChildAt(it) is ImageWatcher })
    }
}
