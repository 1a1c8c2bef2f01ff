package com.miritra.ui.user.gold

import com.miritra.AppTestRunner
import com.miritra.R
import com.miritra.follow
import com.miritra.idleUntil
import com.miritra.ui.user.*
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class BankCardTest {
    @Before
    fun setUp() = begin()

    @Test
    fun cardIsShownEditedAndHandedToTheWithdrawal() {
        val home = openMe()
        home.tapGrid(R.id.rvMyService, 1) // 金币提现
        val gold = follow(home, GoldWithdrawalActivity::class.java)
        idleUntil { gold.text(R.id.tvGoldBankName) == "王小明" }
        gold.tap(R.id.llGoldBankCard)
        val detail = follow(gold, BankCardDetailActivity::class.java)
        idleUntil { detail.info(R.id.evBankNo) == "6222020200001234567" }
        assertEquals("广东省广州市", detail.info(R.id.evOpenArea))
        assertEquals("天河支行", detail.info(R.id.evOpenBranchBank))

        detail.tap(R.id.title_right_txt_white_border) // 编辑信息
        val edit = follow(detail, BankCardEditActivity::class.java)
        idleUntil { edit.text(R.id.etBankNo) == "6222020200001234567" }
        edit.type(R.id.etUserName, "王小红")
        edit.type(R.id.etBankNo, "6217000010002345678")
        edit.type(R.id.etOpenBank, "中国建设银行")
        edit.tap(R.id.tvCommit)
        settle()
        assertEquals("绑定成功", toast())
        returnTo(edit, detail)
        idleUntil { detail.info(R.id.evBankNo) == "6217000010002345678" }
        assertEquals("中国建设银行", detail.info(R.id.evOpenBank))

        returnTo(detail, gold)
        assertEquals("王小红", gold.text(R.id.tvGoldBankName))
    }
}
