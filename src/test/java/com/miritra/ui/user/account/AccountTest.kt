/*
 * Covers the account screens reached from the me tab's first account cell. These are address
 * binding, the Taobao account list with its review states, editing refused accounts, naughty and
 * credit updates for approved accounts, and the demand for an ID card first. accounts opens the
 * list and waits until its rows are loaded. It returns the home screen along with the list's
 * controller, so a test can pause and resume the list to make it reload. Child screens are reached
 * with follow, and their toasts are read after submit has waited for the request.
 */
package com.miritra.ui.user.account

import android.view.View
import com.miritra.*
import com.miritra.api.UserInfoApi
import com.miritra.base.network.ApiClient
import com.miritra.base.widget.EasyPickerView
import com.miritra.ui.user.*
import com.miritra.ui.user.gold.BankCardEditActivity
import com.miritra.ui.user.gold.GoldWithdrawalActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog

@RunWith(AppTestRunner::class)
class AccountTest {
    @Before
    fun setUp() = freshStart()

    /** The me tab's 淘宝账号 screen, its list loaded (a header and [rows] accounts). */
    private fun accounts(mobile: String = SEED_MOBILE, rows: Int = 5) = openMe(mobile).let { home ->
        home.tapGrid(R.id.rvMyAccount, 0)
        // The list always has a header row, and at least one row below it even when the user has
        // no accounts. NEW_USER with rows = 0 therefore waits for two items.
        home to open(home, TaobaoAcccountMainActivity::class.java).also { idleUntil { it.get().rowCount() == 1 + maxOf(rows, 1) } }
    }

    @Test
    fun addressIsBoundWithTheRegionPickerThenEdited() {
        // The new user has no address yet, so the entry first reads "未绑定" (unbound).
        val main = accounts(NEW_USER, 0).second.get()
        idleUntil { main.info(R.id.evBindAddress) == "未绑定" }
        main.tap(R.id.evBindAddress)
        val bind = follow(main, BindAddressActivity::class.java)
        bind.type(R.id.etUserName, "李小华")
        bind.type(R.id.etPhone, "13912345678")
        bind.type(R.id.etAddressDetail, "文三路88号")
        bind.tap(R.id.btCommit)
        // A submit without a region is refused before any request goes out.
        assertEquals("请选择省市区", toast())
        bind.tap(R.id.tvArea)
        val picker = ShadowDialog.getLatestDialog()
        val areas = picker.findViewById<EasyPickerView>(R.id.cpvArea)
        // The area wheel fills only after the first city's areas load, so the move is retried
        // until index 1 holds.
        idleUntil { areas.moveTo(1); areas.curIndex == 1 } // the second area, once those of the first city are in
        picker.findViewById<View>(R.id.tv_sure).performClick()
        // Index 1 of the area wheel, with the default province and city, gives this three-line
        // region.
        assertEquals("广东省\n广州市\n越秀区", bind.text(R.id.tvArea))
        assertEquals("绑定成功", bind.submit(R.id.btCommit))
        idleUntil { main.info(R.id.evBindAddress) == "已绑定" }

        main.tap(R.id.evBindAddress)
        val detail = follow(main, AddressDetailActivity::class.java)
        idleUntil { detail.info(R.id.evUserName) == "李小华" }
        assertEquals(listOf("13912345678", "广东省广州市越秀区", "文三路88号"),
                listOf(R.id.evPhone, R.id.evArea, R.id.evAddressDetail).map { detail.info(it) })
        detail.tap(R.id.title_right_txt_white_border) // 修改地址
        val edit = follow(detail, BindAddressActivity::class.java)
        idleUntil { edit.text(R.id.etAddressDetail) == "文三路88号" }
        edit.type(R.id.etAddressDetail, "文三路99号2楼")
        assertEquals("修改成功", edit.submit(R.id.btCommit))
        // Without handing the edit result back, the address detail screen would keep showing the
        // old street.
        returnTo(edit, detail)
        idleUntil { detail.info(R.id.evAddressDetail) == "文三路99号2楼" }
    }

    @Test
    fun listShowsReviewStatesAndAnAccountIsAdded() {
        val ctrl = accounts().second
        val main = ctrl.get()
        // Row 0 is the header, so accounts occupy rows 1 to 5 in this order: under review,
        // refused, two approved, then banned.
        assertEquals("tb_buyer_03 审核中,tb_buyer_04 审核不通过,tb_buyer_02 审核通过,tb_buyer_01 审核通过,tb_buyer_05 永久封号",
                (1..5).joinToString(",") { main.rowText(it, R.id.tvName) + " " + main.rowText(it, R.id.tvLogic) })
        idleUntil { main.info(R.id.evBindIDCard) == "已通过" }

        main.tap(R.id.title_right)
        settle()
        val add = follow(main, AddTaobaoAccountActivity::class.java)
        add.type(R.id.etTaobaoAccount, "tb_new_buyer")
        // pickRow chooses from the bottom dialog that each tap on a choice field opens.
        add.tap(R.id.etTaobaoAge); pickRow(1)
        add.type(R.id.etTaobaoNaughty, "2000")
        add.tap(R.id.etTaobaoRating); pickRow(4)
        add.tap(R.id.etTaobaoTag1); pickRow(1)
        add.type(R.id.etTaobaoLastFour, "8899")
        add.tap(R.id.btnCommit)
        // All four screenshots are required. Submitting without them only toasts.
        assertEquals("请上传截图", toast())
        for (id in listOf(R.id.ivTaobaoImg1, R.id.ivTaobaoImg2, R.id.ivTaobaoImg3, R.id.ivTaobaoImg4)) add.pickPicture(id)
        assertEquals("添加成功", add.submit(R.id.btnCommit))
        assertTrue(add.isFinishing)
        ctrl.pause().resume()
        // Resume reloads the list: the header plus six accounts, with the new one first and under
        // review.
        idleUntil { main.rowCount() == 7 }
        assertEquals("tb_new_buyer" to "审核中", main.rowText(1, R.id.tvName) to main.rowText(1, R.id.tvLogic))
    }

    @Test
    fun refusedAccountIsFixedAndResubmitted() {
        val ctrl = accounts().second
        val main = ctrl.get()
        // A refused account opens the edit form, not the read-only detail screen.
        row(main.list(), 2).performClick() // tb_buyer_04, 审核不通过
        val edit = follow(main, TaobaoAccountDetailEditActivity::class.java)
        idleUntil { edit.info(R.id.itemStatus) == "审核不通过" }
        assertEquals("300" to "1心", edit.text(R.id.etTaobaoNaughty) to edit.text(R.id.etTaobaoRating))
        // The reason row shows the refusal reason in a confirm dialog.
        edit.inner(R.id.itemStatus, R.id.llOrderReviewReason).performClick()
        confirmDialog("淘气值截图不清晰，请重新上传")
        edit.type(R.id.etTaobaoNaughty, "320")
        edit.pickPicture(R.id.img1)
        assertEquals("修改成功", edit.submit(R.id.tvSubmit))
        ctrl.pause().resume()
        // After the resubmit, the same row is back under review.
        idleUntil { main.rowText(2, R.id.tvLogic) == "审核中" }
    }

    @Test
    fun approvedAccountShowsAndTakesNaughtyAndCreditUpdates() {
        val main = accounts().second.get()
        // An approved account opens the read-only detail screen, without a submit button.
        row(main.list(), 3).performClick() // tb_buyer_02, 审核通过
        val detail = follow(main, TaobaoAccountDetailActivity::class.java)
        idleUntil { detail.info(R.id.itemStatus) == "审核通过" }
        assertEquals(listOf("tb_buyer_02", "18-24岁", "3心"), listOf(R.id.itemAccount, R.id.itemAge, R.id.itemCredit).map { detail.info(it) })
        assertEquals(View.GONE, detail.findViewById<View>(R.id.tvSubmit).visibility)

        detail.inner(R.id.itemNaughty, R.id.llShowUpdate).performClick()
        val naughty = follow(detail, UpdateNaughtyValueActivity::class.java)
        // The naughty-value history starts with two entries. A new submission adds a third entry
        // at the top, marked under review.
        idleUntil { naughty.rowCount() == 2 }
        assertEquals("800", naughty.text(R.id.etNaughtyValue))
        naughty.type(R.id.etNaughtyValue, "950")
        naughty.pickPicture(R.id.imgValue)
        naughty.tap(R.id.title_right)
        idleUntil { naughty.rowCount() == 3 }
        assertEquals("提交成功", toast())
        assertEquals("淘气值 950" to "审核中", naughty.rowText(0, R.id.tvNaughtyValue) to naughty.rowText(0, R.id.tvStatus))

        detail.inner(R.id.itemCredit, R.id.llShowUpdate).performClick()
        val credit = follow(detail, UpdateCreditValueActivity::class.java)
        idleUntil { credit.rowCount() == 1 }
        assertEquals("3心", credit.info(R.id.itemCreditValue))
        // Picking row 3 of the credit choices raises "3心" to "4心".
        credit.tap(R.id.itemCreditValue); pickRow(3)
        assertEquals("4心", credit.info(R.id.itemCreditValue))
        credit.pickPicture(R.id.imgValue)
        credit.tap(R.id.title_right)
        idleUntil { credit.rowCount() == 2 }
        assertEquals("信用等级 4", credit.rowText(0, R.id.tvNaughtyValue))
    }

    @Test
    fun withoutIdCardTheUserIsSentToVerifyFirst() {
        val (home, ctrl) = accounts(NEW_USER, 0)
        val main = ctrl.get()
        idleUntil { main.info(R.id.evBindIDCard) == "未绑定" }
        // Without an ID card, binding a bank card asks to complete identity first. It then starts
        // IDCardActivity.
        main.tap(R.id.evBindBankCard)
        confirmDialog("请先完善身份信息")
        assertEquals(IDCardActivity::class.java.name, started(main))
        main.tap(R.id.title_right) // add a Taobao account
        settle()
        confirmDialog("请先完成实名认证再绑定淘宝账号")

        home.tapGrid(R.id.rvMyService, 1) // 金币提现 → bank card row
        val gold = follow(home, GoldWithdrawalActivity::class.java)
        // The new user's gold balance is zero.
        idleUntil { gold.text(R.id.tvGoldBalance) == "金额余额￥0" }
        gold.tap(R.id.llGoldBankCard)
        val edit = follow(gold, BankCardEditActivity::class.java)
        confirmDialog("请先完善身份信息")
        assertEquals(IDCardActivity::class.java.name, started(edit))
        // The bank-card edit screen sends the user to ID verification and closes itself.
        assertTrue(edit.isFinishing)
    }

    @Test
    fun accountStatesRouteTheScreensAndLimitNewOnes() {
        val main = accounts().second.get()
        // A banned account opens read-only, and its reason row shows the ban reason.
        row(main.list(), 5).performClick() // tb_buyer_05, banned for good: read only
        val banned = follow(main, TaobaoAccountDetailActivity::class.java)
        idleUntil { banned.info(R.id.itemStatus) == "永久封号" }
        assertEquals(View.GONE, banned.findViewById<View>(R.id.tvSubmit).visibility)
        banned.inner(R.id.itemStatus, R.id.llOrderReviewReason).performClick()
        confirmDialog("多次恶意退款，永久封号")

        row(main.list(), 1).performClick() // tb_buyer_03, under review: the edit form
        val pending = follow(main, TaobaoAccountDetailEditActivity::class.java)
        // An account under review opens the edit form, whose status reads "等待审核" (waiting for
        // review), although the list row says "审核中" (under review).
        idleUntil { pending.info(R.id.itemStatus) == "等待审核" }

        // A fifth usable account reaches the limit: adding one more is refused with a toast.
        ApiClient.instance.retrofit.create(UserInfoApi::class.java).addTaobaoAccount("tb_buyer_06", "女", 3, "500", 2, ",",
                "1234", "seed/a.png", "seed/b.png", "seed/c.png", "seed/d.png").blockingFirst()
        // Once the API has added tb_buyer_06, the add button answers with the limit toast and
        // opens no form.
        assertEquals("最多只能绑定5个淘宝账号", main.submit(R.id.title_right))
    }
}
