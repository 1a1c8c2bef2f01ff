/*
 * Tests the order review list, its detail screen and the edit form. The list must show two
 * accounts: only the one that is due opens a detail screen, which asks for a screenshot before it
 * submits and then marks the account as under review. The edit form is built directly from an
 * intent with an id, refuses a submit without a screenshot and, once one is given, saves the
 * changed value and closes.
 */
package com.miritra.ui.user.order

import android.content.Intent
import com.miritra.*
import com.miritra.ui.user.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

@RunWith(AppTestRunner::class)
class OrderReviewTest {
    @Before
    fun setUp() = freshStart()

    @Test
    fun dueAccountIsResubmittedForReview() {
        val home = openMe()
        home.tapGrid(R.id.rvMyAccount, 3) // 接单复审
        val main = follow(home, OrderReviewMainActivity::class.java)
        // The test waits for both the rows and the tip, whose text must mention 30.
        idleUntil { main.rowCount() == 2 && main.text(R.id.tvOrderReviewTip).contains("30") }
        assertEquals(listOf("tb_buyer_02" to "未提交", "tb_buyer_01" to "审核通过"),
                (0..1).map { main.rowText(it, R.id.tvName) to main.rowText(it, R.id.tvStatus) })
        row(main.list(), 1).performClick() // not due: nothing opens
        // Tapping the row that is not due starts no activity at all.
        assertNull(started(main))

        row(main.list(), 0).performClick()
        val detail = follow(main, OrderReviewDetailActivity::class.java)
        idleUntil { detail.info(R.id.itemStatus) == "未提交" }
        assertEquals("800", detail.info(R.id.itemNaughty))
        // A submit without a screenshot returns the reminder and sends nothing.
        assertEquals("请上传个人中心截图", detail.submit(R.id.tvSubmit))
        detail.pickPicture(R.id.imgOrderReviewImg)
        assertEquals("提交成功", detail.submit(R.id.tvSubmit))
        returnTo(detail, main)
        idleUntil { main.rowText(0, R.id.tvStatus) == "审核中" }
    }

    @Test
    fun reviewEditFormResubmitsTheAccountData() {
        // setUp only calls freshStart, and this test builds its screen straight from an intent, so
        // it logs in first.
        logIn()
        val intent = Intent(RuntimeEnvironment.getApplication(), OrderReviewDetailEditActivity::class.java).putExtra("id", "31002")
        val edit = Robolectric.buildActivity(OrderReviewDetailEditActivity::class.java, intent).setup().get()
        idleUntil { edit.text(R.id.etTaobaoAccount) == "tb_buyer_02" }
        assertEquals(listOf("18-24岁", "800", "3心"), listOf(R.id.etTaobaoAge, R.id.etTaobaoNaughty, R.id.etTaobaoRating).map { edit.text(it) })
        edit.tap(R.id.tvCommit)
        assertEquals("请上传截图", toast())
        edit.type(R.id.etTaobaoNaughty, "880")
        edit.pickPicture(R.id.img1)
        assertEquals("修改成功", edit.submit(R.id.tvCommit))
        assertTrue(edit.isFinishing)

        // A second screen built from the same intent must load the saved value and the status that
        // now waits for review.
        val again = Robolectric.buildActivity(OrderReviewDetailEditActivity::class.java, intent).setup().get()
        idleUntil { again.info(R.id.itemStatus) == "等待审核" }
        assertEquals("880", again.text(R.id.etTaobaoNaughty))
    }
}
