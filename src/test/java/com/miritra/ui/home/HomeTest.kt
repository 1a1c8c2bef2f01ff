/*
 * Robolectric test of the logged-in home dashboard. It waits for the notice title and then checks
 * the figures the server returns for this user, the badge counts on the bottom tabs, and that each
 * navigation item shows its own fragment. It ends by checking that a pull-to-refresh reloads the
 * gold balance after a withdrawal made straight through the API.
 */
package com.miritra.ui.home

import android.view.View
import android.widget.TextView
import com.miritra.AppTestRunner
import com.miritra.R
import com.miritra.api.FundsApi
import com.miritra.base.network.ApiClient
import com.miritra.freshStart
import com.miritra.idleUntil
import com.miritra.logIn
import com.miritra.ui.HomeActivity
import com.miritra.ui.complaint.ComplaintMainFragment
import com.miritra.ui.notice.NoticeMainFragment
import com.miritra.ui.task.TaskMainFragment
import com.miritra.ui.user.UserMainFragment
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(AppTestRunner::class)
class HomeTest {
    @Before
    fun setUp() = freshStart()

    private fun HomeActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun dashboardShowsTheUsersFiguresSwitchesTabsAndReloadsOnPull() {
        logIn()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The notice title is the last thing waited for before the figures are read. The other
        // fields are asserted once it is filled.
        idleUntil { home.text(R.id.tvNoticeTitle).isNotEmpty() }
        assertEquals("86.50", home.text(R.id.tvMyGold))
        assertEquals("320", home.text(R.id.tvMyCapital))
        assertEquals("未收回款 598", home.text(R.id.tvNoReturnMoney))
        assertEquals("今日预估收入 0", home.text(R.id.tvTodayEstimatedIncome))
        assertEquals("待完成总收入 79", home.text(R.id.tvPendingIncome))
        assertEquals(listOf("12", "11", "2"), listOf(R.id.tvFlowTaskMsg, R.id.tvAdvancePaymentTaskMsg, R.id.tvEveryoneAsksMsg).map { home.text(it) })
        assertEquals("系统维护通知", home.text(R.id.tvNoticeTitle))
        // The task, complaint and notice tabs show counts 6, 5 and 12, and the notice badge must
        // be visible.
        val badges = listOf(R.id.tv_task, R.id.tv_complaint, R.id.tv_notice).map { home.text(it) }
        assertEquals(listOf("6", "5", "12"), badges)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.tv_notice).visibility)

        val nav = home.findViewById<android.support.design.widget.BottomNavigationView>(R.id.navigation)
        val tabs = listOf(R.id.navigation_task to TaskMainFragment::class.java, R.id.navigation_complaint to ComplaintMainFragment::class.java,
                R.id.navigation_notice to NoticeMainFragment::class.java, R.id.navigation_user to UserMainFragment::class.java,
                R.id.navigation_home to HomeMainFragment::class.java)
        for ((item, cls) in tabs) {
            nav.selectedItemId = item
            // single { it.isVisible } also fails if more than one fragment is visible. The loop
            // ends on the home item, so the dashboard is showing for the refresh below.
            idleUntil { home.supportFragmentManager.fragments.single { it.isVisible }.javaClass == cls }
        }

        // Money leaves the gold balance elsewhere; a pull on the dashboard shows the new figure.
        ApiClient.instance.retrofit.create(FundsApi::class.java).fundsWithdraw("10", 1, 2, "40001").blockingFirst()
        // autoRefresh runs the same reload a user's pull would, and the wait ends when the new
        // balance is bound.
        home.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
        idleUntil { home.text(R.id.tvMyGold) == "76.50" }
    }
}
