package com.miritra.ui.user.account

import android.view.View
import com.miritra.AppTestRunner
import com.miritra.R
import com.miritra.api.UserInfoApi
import com.miritra.base.network.ApiClient
import com.miritra.follow
import com.miritra.idleUntil
import com.miritra.ui.user.*
import com.miritra.ui.user.gold.BankCardEditActivity
import com.miritra.ui.user.gold.GoldWithdrawalActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class AccountRulesTest {
    @Before
    fun setUp() = begin()

    @Test
    fun withoutIdCardTheUserIsSentToVerifyFirst() {
        val home = openMe(NEW_USER)
        home.tapGrid(R.id.rvMyAccount, 0)
        val main = follow(home, TaobaoAcccountMainActivity::class.java)
        idleUntil { main.info(R.id.evBindIDCard) == "未绑定" }
        main.tap(R.id.evBindBankCard)
        confirmDialog("请先完善身份信息")
        assertEquals(IDCardActivity::class.java.name, started(main))
        main.tap(R.id.title_right) // add a Taobao account
        settle()
        confirmDialog("请先完成实名认证再绑定淘宝账号")

        home.tapGrid(R.id.rvMyService, 1) // 金币提现 → bank card row
        val gold = follow(home, GoldWithdrawalActivity::class.java)
        idleUntil { gold.text(R.id.tvGoldBalance).isNotEmpty() }
        gold.tap(R.id.llGoldBankCard)
        val edit = follow(gold, BankCardEditActivity::class.java)
        confirmDialog("请先完善身份信息")
        assertEquals(IDCardActivity::class.java.name, started(edit))
        assertTrue(edit.isFinishing)
    }

    @Test
    fun accountStatesRouteTheScreensAndLimitNewOnes() {
        val home = openMe()
        home.tapGrid(R.id.rvMyAccount, 0)
        val main = follow(home, TaobaoAcccountMainActivity::class.java)
        val list = main.findViewById<android.support.v7.widget.RecyclerView>(R.id.recyclerView)
        idleUntil { main.rowCount() == 6 }
        main.rowText(5, R.id.tvName) // scrolled into view
        row(list, 5).performClick() // tb_buyer_05, banned for good
        val banned = follow(main, TaobaoAccountDetailActivity::class.java)
        idleUntil { banned.info(R.id.itemStatus) == "永久封号" }
        assertEquals(View.GONE, banned.findViewById<View>(R.id.tvSubmit).visibility)
        banned.findViewById<View>(R.id.itemStatus).findViewById<View>(R.id.llOrderReviewReason).performClick()
        confirmDialog("多次恶意退款，永久封号")

        main.rowText(1, R.id.tvName)
        row(list, 1).performClick() // tb_buyer_03, under review: the edit form
        val pending = follow(main, TaobaoAccountDetailEditActivity::class.java)
        idleUntil { pending.info(R.id.itemStatus) == "等待审核" }

        // A fifth usable account reaches the limit: adding another is refused with a toast.
        ApiClient.instance.retrofit.create(UserInfoApi::class.java).addTaobaoAccount("tb_buyer_06", "女", 3, "500", 2, ",",
                "1234", "seed/a.png", "seed/b.png", "seed/c.png", "seed/d.png").blockingFirst()
        main.tap(R.id.title_right)
        settle()
        assertEquals("最多只能绑定5个淘宝账号", toast())
    }
}
