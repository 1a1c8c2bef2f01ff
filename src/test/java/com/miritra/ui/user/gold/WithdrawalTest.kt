package com.miritra.ui.user.gold

import com.miritra.AppTestRunner
import com.miritra.R
import com.miritra.api.UserInfoApi
import com.miritra.base.network.ApiClient
import com.miritra.follow
import com.miritra.idleUntil
import com.miritra.ui.user.*
import com.miritra.util.UserInfoHelp
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class WithdrawalTest {
    @Before
    fun setUp() = begin()

    @Test
    fun goldAndPrincipalAreWithdrawnToTheCard() {
        val home = openMe()
        home.tap(R.id.llGold)
        val goldMain = open(home, GoldMainActivity::class.java)
        assertEquals("86.50", goldMain.get().text(R.id.tvGold))
        assertEquals("我的金币", goldMain.get().text(R.id.tvRecordText))
        goldMain.get().tap(R.id.tvWithdraw)
        val gold = follow(goldMain.get(), GoldWithdrawalActivity::class.java)
        idleUntil { gold.text(R.id.tvGoldBalance) == "金额余额￥86.50" }
        gold.tap(R.id.tvGoldWithdrawal)
        assertEquals("请输入提现金额", toast())
        gold.type(R.id.etGoldMoney, "100")
        gold.tap(R.id.tvGoldWithdrawal)
        settle()
        assertEquals("金币余额不足", toast())
        gold.type(R.id.etGoldMoney, "50")
        gold.tap(R.id.tvGoldWithdrawal)
        settle()
        assertEquals("成功", toast())
        idleUntil { gold.text(R.id.tvGoldBalance) == "金额余额￥36.50" }
        idleUntil { UserInfoHelp.userInfo.goldCount == 36.5 }
        goldMain.pause().resume()
        assertEquals("36.50", goldMain.get().text(R.id.tvGold))

        home.tap(R.id.llCapital)
        val capital = follow(home, GoldMainActivity::class.java)
        assertEquals("320", capital.text(R.id.tvGold))
        assertEquals("我的本金", capital.text(R.id.tvRecordText))
        capital.tap(R.id.tvWithdraw)
        val principal = follow(capital, PrincipalWithdrawalActivity::class.java)
        idleUntil { principal.text(R.id.tvPrincipal) == "金额余额￥320" }
        principal.tap(R.id.tvPrincipalAll)
        assertEquals("320", principal.text(R.id.etPrincipalMoney))
        principal.tap(R.id.tvPrincipalWithdrawal)
        settle()
        assertEquals("成功", toast())
        idleUntil { principal.text(R.id.tvPrincipal) == "金额余额￥0" }
    }

    @Test
    fun feeTipAndAmountChecks() {
        val home = openMe()
        home.tapGrid(R.id.rvMyService, 1)
        val gold = follow(home, GoldWithdrawalActivity::class.java)
        idleUntil { gold.text(R.id.tvGoldBalance).isNotEmpty() }
        // The tip needs the fee rate (0.02), which the screen loads at start or on the next edit.
        idleUntil { gold.type(R.id.etGoldMoney, "100"); gold.text(R.id.tvGoldTip).isNotEmpty() }
        assertEquals("提示：实际到账金额:98元", gold.text(R.id.tvGoldTip))
        gold.tap(R.id.tvGoldAll)
        assertEquals("86.50", gold.text(R.id.etGoldMoney))
        assertEquals("提示：实际到账金额:84.77元", gold.text(R.id.tvGoldTip))
        gold.type(R.id.etGoldMoney, "")
        assertEquals("", gold.text(R.id.tvGoldTip))
        for ((amount, refusal) in listOf("0" to "请输入正确的提现金额", "0.5" to "最低提现金额为1.00元", "86.51" to "金币余额不足")) {
            gold.type(R.id.etGoldMoney, amount)
            gold.tap(R.id.tvGoldWithdrawal)
            settle()
            assertEquals(refusal, toast())
        }

        home.tapGrid(R.id.rvMyService, 2) // 本金提现: no fee
        val principal = follow(home, PrincipalWithdrawalActivity::class.java)
        principal.type(R.id.etPrincipalMoney, "100")
        assertEquals("提示：实际到账金额:100元", principal.text(R.id.tvPrincipalTip))
    }

    @Test
    fun withoutCardTheWechatCodeTakesTheWithdrawal() {
        val home = openMe("13900000002") // 12 gold, no payout account
        home.tapGrid(R.id.rvMyService, 1)
        val gold = follow(home, GoldWithdrawalActivity::class.java)
        idleUntil { gold.text(R.id.tvGoldBalance) == "金额余额￥12" }
        gold.type(R.id.etGoldMoney, "5")
        gold.tap(R.id.tvGoldWithdrawal)
        settle()
        assertEquals("请先绑定提现账号", toast())

        ApiClient.instance.retrofit.create(UserInfoApi::class.java).bindAccount(1, "seed/wechat-code.png").blockingFirst()
        UserInfoHelp.updateUserInfo()
        idleUntil { UserInfoHelp.userInfo.webChatCardId != null }
        home.tapGrid(R.id.rvMyService, 1)
        val again = follow(home, GoldWithdrawalActivity::class.java)
        idleUntil { again.text(R.id.tvGoldBalance) == "金额余额￥12" }
        again.type(R.id.etGoldMoney, "5")
        again.tap(R.id.tvGoldWithdrawal)
        settle()
        assertEquals("成功", toast())

        home.tapGrid(R.id.rvMyService, 0) // 资金明细 → 提现记录
        val funds = follow(home, FundsDetailActivity::class.java)
        funds.tap(R.id.evWithdrawRecord)
        val records = follow(funds, RecordActivity::class.java)
        assertEquals("提现至微信收款码，手续费0.10元", records.rowText(0, R.id.tvRecordCommission))
    }
}
