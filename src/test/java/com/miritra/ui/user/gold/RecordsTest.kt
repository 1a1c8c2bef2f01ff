package com.miritra.ui.user.gold

import android.app.Activity
import android.support.v7.widget.RecyclerView
import com.miritra.AppTestRunner
import com.miritra.R
import com.miritra.follow
import com.miritra.idleUntil
import com.miritra.ui.user.*
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import stubserver.ApiStubServer

@RunWith(AppTestRunner::class)
class RecordsTest {
    @Before
    fun setUp() = begin()

    /** Waits for the first page, checks it, then scrolls to its end for the next one. */
    private fun Activity.pages(first: Int, all: Int) {
        idleUntil { rowCount() == first }
        row(findViewById(R.id.recyclerView), 0)
        findViewById<RecyclerView>(R.id.recyclerView).scrollBy(0, 100000)
        idleUntil { rowCount() == all }
    }

    @Test
    fun recordsOfEachKindShowTheWithdrawalsPageByPage() {
        val home = openMe()
        home.tapGrid(R.id.rvMyService, 1)
        val gold = follow(home, GoldWithdrawalActivity::class.java)
        idleUntil { gold.text(R.id.tvGoldBalance) == "金额余额￥86.50" }
        // 19 withdrawals of 1 gold; 10 are allowed a month, so the clock moves on twice.
        repeat(19) {
            if (it == 7 || it == 17) ApiStubServer.shared().advanceClock(32 * DAY)
            gold.type(R.id.etGoldMoney, "1")
            gold.tap(R.id.tvGoldWithdrawal)
            idleUntil { gold.text(R.id.tvGoldBalance) == "金额余额￥%.2f".format(85.5 - it) }
        }

        home.tapGrid(R.id.rvMyService, 0) // 资金明细
        val funds = follow(home, FundsDetailActivity::class.java)
        val kinds = listOf(
                Triple(R.id.evGoldRecord, "金币记录", "金币提现"), Triple(R.id.evCapitalRecord, "本金记录", "本金提现"),
                Triple(R.id.evWithdrawRecord, "提现记录", "金币提现"), Triple(R.id.evCommissionRecord, "佣金记录", "邀请提成 小张"),
                Triple(R.id.evMemberRecord, "会员记录", "会员体验"))
        val counts = listOf(26, 3, 23, 2, 1)
        for ((i, kind) in kinds.withIndex()) {
            funds.tap(kind.first)
            val records = follow(funds, RecordActivity::class.java)
            assertEquals(kind.second, records.text(R.id.title_center_txt))
            if (counts[i] > 20) records.pages(20, counts[i]) else idleUntil { records.rowCount() == counts[i] }
            assertEquals(kind.third, records.rowText(0, R.id.tvRecordTaskNmae))
            if (i == 0) assertEquals("-1.00", records.rowText(0, R.id.tvRecordMoney))
        }

        home.tap(R.id.llGold)
        val goldMain = follow(home, GoldMainActivity::class.java)
        goldMain.tap(R.id.evWithdrawalsRecord)
        val withdrawals = follow(goldMain, WithdrawRecordActivity::class.java)
        assertEquals("金币提现记录", withdrawals.text(R.id.title_center_txt))
        withdrawals.pages(20, 21)
        assertEquals("1", withdrawals.rowText(0, R.id.tvRecordMoney))
        assertEquals("提现金币 处理中", withdrawals.rowText(0, R.id.tvRecordDesc))
        assertEquals("提现金币 已到账", withdrawals.rowText(20, R.id.tvRecordDesc))
    }
}
