/*
 * Robolectric tests of the auto-order screen, which keeps trying to claim tasks once it is started
 * with chosen task types and an account. setUp removes the saved choices from App.spUtil so no
 * test inherits them. launch() opens the screen through the home entry and keeps its
 * ActivityController so it can be restarted. loaded() waits for the account list and for the
 * private isCanAutoOrder field to leave -1. start() presses the start/stop button and returns its
 * new label. openTasks() reads the user's open task counts straight from the API.
 */
package com.miritra.ui.home.autoorder

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.miritra.App
import com.miritra.AppTestRunner
import com.miritra.R
import com.miritra.api.OrderApi
import com.miritra.api.UserInfoApi
import com.miritra.base.network.ApiClient
import com.miritra.bean.TaobaoAccountBean
import com.miritra.freshStart
import com.miritra.idleFor
import com.miritra.idleUntil
import com.miritra.logIn
import com.miritra.networkDown
import com.miritra.setStandInAccount
import com.miritra.ui.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stubserver.ApiStubServer

@RunWith(AppTestRunner::class)
class AutoOrderTest {
    @Before
    fun setUp() {
        freshStart()
        // These two keys hold what the screen saves between runs, and the restart test relies on
        // them being written there.
        App.spUtil!!.remove("KEY_ORDER_JSON")
        App.spUtil!!.remove("KEY_ACCOUNT")
    }

    /** Opens the screen from the home tab's entry, as follow() does, keeping its controller for a restart. */
    private fun launch(mobile: String = "13800000000"): ActivityController<AutoOrderActivity> {
        logIn(mobile)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.tvAutoOrders).performClick()
        val intent = shadowOf(home).nextStartedActivity
        // Checks that the click started AutoOrderActivity, then builds the activity from that same
        // intent.
        assertEquals(AutoOrderActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(AutoOrderActivity::class.java, intent).setup().also { loaded(it.get()) }
    }

    private fun open(mobile: String = "13800000000") = launch(mobile).get()

    /** Waits for the account list and the auto-order switch (-1 until its reply arrives). */
    private fun loaded(a: AutoOrderActivity) {
        // Reflection reads the private field. While it is -1 the switch reply has not arrived, and
        // start would be judged before it.
        val switch = AutoOrderActivity::class.java.getDeclaredField("isCanAutoOrder").apply { isAccessible = true }
        idleUntil { accounts(a).itemCount > 0 && switch.getInt(a) != -1 }
    }

    @Suppress("UNCHECKED_CAST")
    private fun accounts(a: AutoOrderActivity) = a.findViewById<RecyclerView>(R.id.rvOrderAccount).adapter as BaseQuickAdapter<TaobaoAccountBean, *>

    private fun row(a: AutoOrderActivity, list: Int, i: Int): View {
        val rv = a.findViewById<RecyclerView>(list)
        idleUntil { rv.findViewHolderForAdapterPosition(i) != null }
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun tap(a: AutoOrderActivity, list: Int, i: Int) = row(a, list, i).performClick()

    /**
     * A row counts as selected when its llTypeSelectedBg is visible.
     */
    private fun shown(a: AutoOrderActivity, list: Int, i: Int) =
            row(a, list, i).findViewById<View>(R.id.llTypeSelectedBg).visibility == View.VISIBLE

    /** Chooses both task types and the first account. */
    private fun chooseBothTypesAndTheFirstAccount(a: AutoOrderActivity) {
        tap(a, R.id.rvTaskTypes, 0)
        tap(a, R.id.rvTaskTypes, 1)
        tap(a, R.id.rvOrderAccount, 0)
    }

    private fun start(a: AutoOrderActivity): String {
        ShadowToast.reset()
        a.findViewById<View>(R.id.tvStart).performClick()
        return a.findViewById<TextView>(R.id.tvStart).text.toString()
    }

    /**
     * The kind "flow" reads flowTaskView, and any other value reads payTaskView.
     */
    private fun openTasks(kind: String) = ApiClient.instance.retrofit.create(OrderApi::class.java).getTaskDMessageCount().blockingFirst().data!!
            .let { if (kind == "flow") it.flowTaskView!!.toBoModelQty else it.payTaskView!!.toBoModelQty }

    /**
     * Waits up to 12000, because a toast may come only from a later attempt of the screen's loop.
     */
    private fun toast(text: String) = idleUntil(12000) { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun claimsOneTaskOfEachChosenTypeWithTheChosenAccountAndStops() {
        val auto = open()
        chooseBothTypesAndTheFirstAccount(auto)
        // Pressing the button while stopped turns its label to cancel and shows the dispatching
        // tip.
        assertEquals("取消接单", start(auto))
        assertEquals("系统正在派单...", auto.findViewById<TextView>(R.id.tvAutoTip).text.toString())
        toast("领取成功")
        // The wait ends once exactly one task of each type is open. Pressing again then leaves the
        // start label and an empty tip.
        idleUntil { openTasks("flow") == 1L && openTasks("pay") == 1L }
        assertEquals("开始接单", start(auto))
        assertEquals("", auto.findViewById<TextView>(R.id.tvAutoTip).text.toString())
        tap(auto, R.id.rvTaskTypes, 1)
        // Tasks from the first run are still open, so this new run is refused.
        start(auto)
        toast("请先完成已接任务")
    }

    @Test
    fun startIsRefusedWhileSwitchedOffOrWithoutTypeOrAccountAndChoicesLockWhileRunning() {
        // With the server switch off, start is refused and the label stays on start. The wait then
        // keeps pressing until the screen picks up the switch being back on and reaches the
        // missing-type check.
        ApiStubServer.shared().setConfig("autoReviewTaskSwitch", "0")
        val auto = open()
        assertEquals("开始接单", start(auto))
        assertEquals("不能自动接单!", ShadowToast.getTextOfLatestToast())
        ApiStubServer.shared().setConfig("autoReviewTaskSwitch", "1")
        idleUntil { start(auto) == "开始接单" && ShadowToast.getTextOfLatestToast() == "请选择任务类型" }
        tap(auto, R.id.rvTaskTypes, 0)
        assertEquals("开始接单", start(auto))
        assertEquals("请选择接单账号", ShadowToast.getTextOfLatestToast())
        tap(auto, R.id.rvOrderAccount, 1)
        assertEquals("取消接单", start(auto))
        // While the screen is running, taps on the type list are refused with a toast and row 1
        // stays unselected.
        tap(auto, R.id.rvTaskTypes, 1)
        assertEquals(" 请先取消接单", ShadowToast.getTextOfLatestToast())
        assertEquals(false, shown(auto, R.id.rvTaskTypes, 1))
    }

    @Test
    fun choicesAreKeptAcrossRestartsAndTheRestoredAccountClaims() {
        val first = launch()
        tap(first.get(), R.id.rvTaskTypes, 0)
        tap(first.get(), R.id.rvOrderAccount, 1)
        // The first instance is destroyed and a new one is built from the same intent. The new one
        // must restore type 0 and account 1 from what was saved.
        first.pause().stop().destroy()
        val again = Robolectric.buildActivity(AutoOrderActivity::class.java, first.intent).setup().get()
        loaded(again)
        assertEquals(listOf(true, false), listOf(shown(again, R.id.rvTaskTypes, 0), shown(again, R.id.rvTaskTypes, 1)))
        assertEquals(listOf(false, true), listOf(shown(again, R.id.rvOrderAccount, 0), shown(again, R.id.rvOrderAccount, 1)))
        assertEquals("取消接单", start(again))
        toast("领取成功")
        // The claimed flow task carries the account restored into row 1.
        val mine = ApiClient.instance.retrofit.create(OrderApi::class.java).getFlowList(4, 1, "").blockingFirst().data!!.flowEntitySubViews!!
        assertEquals("tb_buyer_01", mine.single().taobaoAccount)
    }

    @Test
    fun aRefusalShowsItsReasonAndIsTriedAgainUntilClaimedButAnOpenTaskOrStopEndsTheLoop() {
        // This user's payment claims are refused for the missing address, and the screen keeps
        // trying.
        val auto = open("13900000002")
        tap(auto, R.id.rvTaskTypes, 1)
        tap(auto, R.id.rvOrderAccount, 0)
        start(auto)
        toast("请先绑定收货地址")
        // The second press stops the loop. After a second to settle, five silent seconds show that
        // no attempt is still running.
        start(auto)
        idleFor(1000)
        ShadowToast.reset()
        idleFor(5000)
        assertEquals(0, ShadowToast.shownToastCount())
        start(auto)
        toast("请先绑定收货地址")
        // Adding the address through the API lets the next retry succeed without pressing start
        // again.
        assertEquals("200", ApiClient.instance.retrofit.create(UserInfoApi::class.java).addAddress("小张", "13900000002",
                "广东省", "440000", "广州市", "440100", "天河区", "440106", "体育西路1号").blockingFirst().statusCode)
        toast("领取成功")
        assertEquals(1L, openTasks("pay"))
        // Stopping and starting again now hits the open payment task. That refusal ends the loop,
        // as the five silent seconds and the count staying at 1 show.
        start(auto)
        start(auto)
        toast("请先完成已接任务")
        ShadowToast.reset()
        idleFor(5000)
        assertEquals(0, ShadowToast.shownToastCount())
        assertEquals(1L, openTasks("pay"))
    }

    @Test
    fun aSavedAccountWhoseIdHoldsAnotherAccountsIdIsTheOnlyOneSelected() {
        // Gives an account the id 310012, which contains 31001, and saves 310012 as the chosen
        // account. The selection must match the whole id, so only that account is marked
        // isAutoSelect.
        setStandInAccount("\"id\":\"31002\"", "id", "310012")
        App.spUtil!!.put("KEY_ACCOUNT", "310012")
        val auto = open()
        assertEquals(listOf("310012"), accounts(auto).data.filter { it.isAutoSelect }.map { it.id })
    }

    @Test
    fun listLoadsThatFailWhileTheNetworkIsDownAreTriedAgainAndClaim() {
        val auto = open()
        chooseBothTypesAndTheFirstAccount(auto)
        // Both list loads fail inside networkDown. Once the network is back, the screen must try
        // them again and claim one task of each type.
        networkDown {
            start(auto)
            shadowOf(Looper.getMainLooper()).idle() // both list loads go out while nothing answers
        }
        idleUntil(12000) { openTasks("flow") == 1L && openTasks("pay") == 1L }
    }
}
