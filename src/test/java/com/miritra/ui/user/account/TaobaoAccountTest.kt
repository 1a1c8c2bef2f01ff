package com.miritra.ui.user.account

import android.view.View
import com.miritra.AppTestRunner
import com.miritra.R
import com.miritra.follow
import com.miritra.idleUntil
import com.miritra.ui.user.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class TaobaoAccountTest {
    @Before
    fun setUp() = begin()

    private fun accounts() = openMe().let { home ->
        home.tapGrid(R.id.rvMyAccount, 0) // 淘宝账号
        open(home, TaobaoAcccountMainActivity::class.java).also { idleUntil { it.get().rowCount() == 6 } }
    }

    @Test
    fun listShowsReviewStatesAndAnAccountIsAdded() {
        val ctrl = accounts()
        val main = ctrl.get()
        assertEquals(listOf("tb_buyer_03", "tb_buyer_04", "tb_buyer_02", "tb_buyer_01", "tb_buyer_05"),
                (1..5).map { main.rowText(it, R.id.tvName) })
        assertEquals(listOf("审核中", "审核不通过", "审核通过", "审核通过", "永久封号"),
                (1..5).map { main.rowText(it, R.id.tvLogic) })
        idleUntil { main.info(R.id.evBindIDCard) == "已通过" }

        main.tap(R.id.title_right)
        settle()
        val add = follow(main, AddTaobaoAccountActivity::class.java)
        add.type(R.id.etTaobaoAccount, "tb_new_buyer")
        add.tap(R.id.etTaobaoAge); pickRow(1)
        add.type(R.id.etTaobaoNaughty, "2000")
        add.tap(R.id.etTaobaoRating); pickRow(4)
        add.tap(R.id.etTaobaoTag1); pickRow(1)
        add.type(R.id.etTaobaoLastFour, "8899")
        add.tap(R.id.btnCommit)
        assertEquals("请上传截图", toast())
        for (id in listOf(R.id.ivTaobaoImg1, R.id.ivTaobaoImg2, R.id.ivTaobaoImg3, R.id.ivTaobaoImg4)) add.pickPicture(id)
        add.tap(R.id.btnCommit)
        settle()
        assertEquals("添加成功", toast())
        assertTrue(add.isFinishing)
        ctrl.pause().resume()
        idleUntil { main.rowCount() == 7 && main.rowText(1, R.id.tvName) == "tb_new_buyer" }
        assertEquals("审核中", main.rowText(1, R.id.tvLogic))
    }

    @Test
    fun refusedAccountIsFixedAndResubmitted() {
        val ctrl = accounts()
        val main = ctrl.get()
        row(main.findViewById(R.id.recyclerView), 2).performClick() // tb_buyer_04, 审核不通过
        val edit = follow(main, TaobaoAccountDetailEditActivity::class.java)
        idleUntil { edit.info(R.id.itemStatus) == "审核不通过" }
        assertEquals("300", edit.text(R.id.etTaobaoNaughty))
        assertEquals("1心", edit.text(R.id.etTaobaoRating))
        edit.findViewById<View>(R.id.itemStatus).findViewById<View>(R.id.llOrderReviewReason).performClick()
        confirmDialog("淘气值截图不清晰，请重新上传")
        edit.type(R.id.etTaobaoNaughty, "320")
        edit.pickPicture(R.id.img1)
        edit.tap(R.id.tvSubmit)
        settle()
        assertEquals("修改成功", toast())
        ctrl.pause().resume()
        idleUntil { main.rowText(2, R.id.tvLogic) == "审核中" }
    }

    @Test
    fun approvedAccountShowsAndTakesNaughtyAndCreditUpdates() {
        val main = accounts().get()
        row(main.findViewById(R.id.recyclerView), 3).performClick() // tb_buyer_02, 审核通过
        val detail = follow(main, TaobaoAccountDetailActivity::class.java)
        idleUntil { detail.info(R.id.itemStatus) == "审核通过" }
        assertEquals("tb_buyer_02", detail.info(R.id.itemAccount))
        assertEquals("18-24岁", detail.info(R.id.itemAge))
        assertEquals("3心", detail.info(R.id.itemCredit))
        assertEquals(View.GONE, detail.findViewById<View>(R.id.tvSubmit).visibility)

        detail.findViewById<View>(R.id.itemNaughty).findViewById<View>(R.id.llShowUpdate).performClick()
        val naughty = follow(detail, UpdateNaughtyValueActivity::class.java)
        idleUntil { naughty.rowCount() == 2 }
        assertEquals("800", naughty.text(R.id.etNaughtyValue))
        naughty.type(R.id.etNaughtyValue, "950")
        naughty.pickPicture(R.id.imgValue)
        naughty.tap(R.id.title_right)
        idleUntil { naughty.rowCount() == 3 }
        assertEquals("提交成功", toast())
        assertEquals("淘气值 950", naughty.rowText(0, R.id.tvNaughtyValue))
        assertEquals("审核中", naughty.rowText(0, R.id.tvStatus))

        detail.findViewById<View>(R.id.itemCredit).findViewById<View>(R.id.llShowUpdate).performClick()
        val credit = follow(detail, UpdateCreditValueActivity::class.java)
        idleUntil { credit.rowCount() == 1 }
        assertEquals("3心", credit.info(R.id.itemCreditValue))
        credit.tap(R.id.itemCreditValue); pickRow(3)
        assertEquals("4心", credit.info(R.id.itemCreditValue))
        credit.pickPicture(R.id.imgValue)
        credit.tap(R.id.title_right)
        idleUntil { credit.rowCount() == 2 }
        assertEquals("信用等级 4", credit.rowText(0, R.id.tvNaughtyValue))
    }
}
