/*
 * Covers the gold and principal withdrawal screens, the payout card and WeChat code accounts
 * behind them, and the record lists that the withdrawals fill. The helpers goldWithdrawal and
 * withdraw wrap the usual path: open the me screen, reach the withdrawal form, wait until the
 * balance has loaded, then type an amount and submit it. Each submit's result is the message the
 * screen produced, and the tests compare it with the expected toast. Every test starts from
 * freshStart; tests that need other seed accounts pass a mobile to openMe.
 */
package com.miritra.ui.user.gold

import android.app.Activity
import android.widget.ImageView
import com.miritra.*
import com.miritra.api.UserInfoApi
import com.miritra.base.network.ApiClient
import com.miritra.ui.user.*
import com.miritra.ui.user.account.TaobaoAcccountMainActivity
import com.miritra.util.UserInfoHelp
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import stubserver.ApiStubServer

@RunWith(AppTestRunner::class)
class GoldTest {
    @Before
    fun setUp() = freshStart()

    /**
     * Returns the home screen and the withdrawal screen as a pair, so tests can go back to home
     * for other grid entries.
     */
    private fun goldWithdrawal(mobile: String = SEED_MOBILE) = openMe(mobile).let { home ->
        home.tapGrid(R.id.rvMyService, 1) // 金币提现
        // The balance label reads zero until the user's gold arrives, so any other text means the
        // balance has loaded.
        home to follow(home, GoldWithdrawalActivity::class.java).also { w -> idleUntil { w.text(R.id.tvGoldBalance) != "金额余额￥0.00" } }
    }

    /**
     * Types the amount, then submits, and returns the message that the submit produced.
     */
    private fun GoldWithdrawalActivity.withdraw(amount: String) = type(R.id.etGoldMoney, amount).let { submit(R.id.tvGoldWithdrawal) }

    @Test
    fun cardIsShownEditedAndHandedToTheWithdrawal() {
        val gold = goldWithdrawal().second
        // The card holder's name appears only after the card has loaded.
        idleUntil { gold.text(R.id.tvGoldBankName) == "王小明" }
        gold.tap(R.id.llGoldBankCard)
        val detail = follow(gold, BankCardDetailActivity::class.java)
        idleUntil { detail.info(R.id.evBankNo) == "6222020200001234567" }
        assertEquals("广东省广州市", detail.info(R.id.evOpenArea))
        detail.tap(R.id.title_right_txt_white_border) // 编辑信息
        val edit = follow(detail, BankCardEditActivity::class.java)
        idleUntil { edit.text(R.id.etBankNo) == "6222020200001234567" }
        edit.type(R.id.etUserName, "王小红")
        edit.type(R.id.etBankNo, "6217000010002345678")
        // The edited card must reach the detail screen on return and then the withdrawal screen,
        // which shows the new holder name.
        assertEquals("绑定成功", edit.submit(R.id.tvCommit))
        returnTo(edit, detail)
        idleUntil { detail.info(R.id.evBankNo) == "6217000010002345678" }
        returnTo(detail, gold)
        assertEquals("王小红", gold.text(R.id.tvGoldBankName))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun wechatCodeIsUploadedBoundThenReplaced() {
        val home = openMe(NEW_USER)
        home.tapGrid(R.id.rvMyAccount, 0) // 淘宝账号
        val main = follow(home, TaobaoAcccountMainActivity::class.java)
        idleUntil { main.info(R.id.evBindWechatScanCode) == "未绑定" }
        // Each call opens a new code screen from the account screen.
        fun codeScreen() = main.tap(R.id.evBindWechatScanCode).let { follow(main, BindWechatCollectionCodeActivity::class.java) }
        fun Activity.code() = findViewById<ImageView>(R.id.imgWechatCollectionCode).rgb()
        val bind = codeScreen()
        bind.pickPicture(R.id.imgWechatCollectionCode)
        assertEquals("绑定成功", bind.submit(R.id.tvCommitSave))
        idleUntil { main.info(R.id.evBindWechatScanCode) == "已绑定" }

        val replace = codeScreen()
        // The replace screen must show the picture saved by the first bind before a new one is
        // picked.
        idleUntil { replace.code() == 0xD04030 } // the picked picture (pickPicture's colour)
        // Here the pick is started from the delete-image control and uses a different colour, so
        // the later check can tell the two pictures apart.
        replace.pickPicture(R.id.tvDelImage, 0x2050C0)
        assertEquals("更新成功", replace.submit(R.id.tvCommitSave))
        val again = codeScreen()
        idleUntil { again.code() == 0x2050C0 }
    }

    @Test
    fun goldAndPrincipalAreWithdrawnToTheCard() {
        val home = openMe()
        home.tap(R.id.llGold)
        val goldMain = open(home, GoldMainActivity::class.java)
        assertEquals("86.50", goldMain.get().text(R.id.tvGold))
        goldMain.get().tap(R.id.tvWithdraw)
        val gold = follow(goldMain.get(), GoldWithdrawalActivity::class.java)
        idleUntil { gold.text(R.id.tvGoldBalance) == "金额余额￥86.50" }
        assertEquals("请输入提现金额", gold.withdraw(""))
        // 100 is more than the balance of 86.50, so the server refuses it.
        assertEquals("金币余额不足", gold.withdraw("100"))
        assertEquals("成功", gold.withdraw("50"))
        // 86.50 minus 50 leaves 36.50, both on the form and in the saved user.
        idleUntil { gold.text(R.id.tvGoldBalance) == "金额余额￥36.50" && UserInfoHelp.userInfo.goldCount == 36.5 }
        // A pause and resume makes the gold main screen read the new balance.
        goldMain.pause().resume()
        assertEquals("36.50", goldMain.get().text(R.id.tvGold))

        home.tap(R.id.llCapital)
        // The capital entry opens the same GoldMainActivity class, here showing the principal of
        // 320.
        val capital = follow(home, GoldMainActivity::class.java)
        assertEquals("320", capital.text(R.id.tvGold))
        capital.tap(R.id.tvWithdraw)
        val principal = follow(capital, PrincipalWithdrawalActivity::class.java)
        idleUntil { principal.text(R.id.tvPrincipal) == "金额余额￥320" }
        principal.tap(R.id.tvPrincipalAll)
        // The all-amount control fills the whole balance, 320, into the field.
        assertEquals("320", principal.text(R.id.etPrincipalMoney))
        assertEquals("成功", principal.submit(R.id.tvPrincipalWithdrawal))
        idleUntil { principal.text(R.id.tvPrincipal) == "金额余额￥0" }
    }

    @Test
    fun feeTipAndAmountChecks() {
        val (home, gold) = goldWithdrawal()
        // The tip needs the fee rate (0.02), loaded at start, else on the next edit.
        idleUntil { gold.type(R.id.etGoldMoney, "100"); gold.text(R.id.tvGoldTip).isNotEmpty() }
        // With a fee rate of 0.02, 100 pays out 100 × 0.98 = 98.
        assertEquals("提示：实际到账金额:98元", gold.text(R.id.tvGoldTip))
        gold.tap(R.id.tvGoldAll)
        // The all-amount control fills 86.50, and 86.50 × 0.98 = 84.77.
        assertEquals("86.50" to "提示：实际到账金额:84.77元", gold.text(R.id.etGoldMoney) to gold.text(R.id.tvGoldTip))
        gold.type(R.id.etGoldMoney, "")
        assertEquals("", gold.text(R.id.tvGoldTip))
        gold.type(R.id.etGoldMoney, ".") // a number begun with its point
        assertEquals("", gold.text(R.id.tvGoldTip))
        // Checked in order: zero is refused as invalid, 0.5 is under the 1.00 minimum, and 86.51
        // is one cent over the 86.50 balance.
        assertEquals(listOf("请输入正确的提现金额", "最低提现金额为1.00元", "金币余额不足"), listOf("0", "0.5", "86.51").map { gold.withdraw(it) })

        home.tapGrid(R.id.rvMyService, 2) // 本金提现: no fee
        val principal = follow(home, PrincipalWithdrawalActivity::class.java)
        principal.type(R.id.etPrincipalMoney, "100")
        // Principal has no fee, so the tip shows the whole 100.
        assertEquals("提示：实际到账金额:100元", principal.text(R.id.tvPrincipalTip))
        principal.type(R.id.etPrincipalMoney, ".")
        assertEquals("", principal.text(R.id.tvPrincipalTip))
    }

    @Test
    fun withoutCardTheWechatCodeTakesTheWithdrawal() {
        val (home, gold) = goldWithdrawal("13900000002") // 12 gold, no payout account
        assertEquals("请先绑定提现账号", gold.withdraw("5"))
        // The account is bound through the API directly, and a user refresh is requested so that
        // the app sees the WeChat code account.
        ApiClient.instance.retrofit.create(UserInfoApi::class.java).bindAccount(1, "seed/wechat-code.png").blockingFirst()
        UserInfoHelp.updateUserInfo()
        idleUntil { UserInfoHelp.userInfo.webChatCardId != null }
        home.tapGrid(R.id.rvMyService, 1)
        val again = follow(home, GoldWithdrawalActivity::class.java)
        idleUntil { again.text(R.id.tvGoldBalance) == "金额余额￥12" }
        assertEquals("成功", again.withdraw("5"))

        home.tapGrid(R.id.rvMyService, 0) // 资金明细 → 提现记录
        val funds = follow(home, FundsDetailActivity::class.java)
        funds.tap(R.id.evWithdrawRecord)
        val records = follow(funds, RecordActivity::class.java)
        // The fee is 2% of 5, which is 0.10, and the record names the WeChat code as the target.
        assertEquals("提现至微信收款码，手续费0.10元", records.rowText(0, R.id.tvRecordCommission))
    }

    @Test
    fun recordsOfEachKindShowTheWithdrawalsPageByPage() {
        val (home, gold) = goldWithdrawal()
        // 19 withdrawals (10 are allowed a month, so the clock moves on twice)
        repeat(19) {
            // 32 × 24 × 3600 fits in an Int (2,764,800) before the Long factor, so 32 days of
            // milliseconds do not overflow. This split gives 7, then 10, then 2 withdrawals per
            // month.
            if (it == 7 || it == 17) ApiStubServer.shared().advanceClock(32 * 24 * 3600 * 1000L)
            gold.withdraw("1")
            // Withdrawal it takes the balance from 86.50 to 85.5 − it, for example 85.50 after the
            // first and 67.50 after the last.
            idleUntil { gold.text(R.id.tvGoldBalance) == "金额余额￥%.2f".format(85.5 - it) }
        }
        fun Activity.pages(count: Int) {
            // A page holds 20 rows. For 26 rows the first load shows 20, scrolling far past the
            // end asks for the next page, and the list then reaches 26. For 3 rows, the first wait
            // already holds.
            idleUntil { rowCount() == minOf(count, 20) }
            if (count > 20) row(list(), 0).also { list().scrollBy(0, 100000) }
            idleUntil { rowCount() == count }
        }

        home.tapGrid(R.id.rvMyService, 0) // 资金明细
        val funds = follow(home, FundsDetailActivity::class.java)
        // Each tuple is a list of mixed types, so the id and the count are cast back when used.
        for ((id, title, first, count) in listOf(
                listOf(R.id.evGoldRecord, "金币记录", "金币提现", 26), listOf(R.id.evCapitalRecord, "本金记录", "本金提现", 3),
                listOf(R.id.evWithdrawRecord, "提现记录", "金币提现", 23), listOf(R.id.evCommissionRecord, "佣金记录", "邀请提成 小张", 2),
                listOf(R.id.evMemberRecord, "会员记录", "会员体验", 1))) {
            funds.tap(id as Int)
            val records = follow(funds, RecordActivity::class.java)
            assertEquals(title, records.text(R.id.title_center_txt))
            records.pages(count as Int)
            assertEquals(first, records.rowText(0, R.id.tvRecordTaskNmae))
        }

        home.tap(R.id.llGold)
        val goldMain = follow(home, GoldMainActivity::class.java)
        goldMain.tap(R.id.evWithdrawalsRecord)
        val withdrawals = follow(goldMain, WithdrawRecordActivity::class.java)
        assertEquals("金币提现记录", withdrawals.text(R.id.title_center_txt))
        // 21 rows take two page loads, so the last row, index 20, comes from the second page.
        withdrawals.pages(21)
        // The newest withdrawal, at row 0, is the 1 gold withdrawal still being processed; the
        // oldest, at row 20, has already arrived.
        assertEquals("1" to "提现金币 处理中", withdrawals.rowText(0, R.id.tvRecordMoney) to withdrawals.rowText(0, R.id.tvRecordDesc))
        assertEquals("提现金币 已到账", withdrawals.rowText(20, R.id.tvRecordDesc))
    }
}
