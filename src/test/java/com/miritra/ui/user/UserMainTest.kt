/*
 * Holds shared helpers for the user-area tests, plus a test of the "me" tab. The helpers write a
 * picture file and answer the screen's picker with it, grant storage permissions, click recycler
 * rows and simulate a slow finger drag. The test opens the "me" tab and checks the balances. It
 * taps every header entry and every grid cell in order, recording which activity each one starts.
 * It then changes the gold balance through the API and pulls the tab to refresh, so the new
 * balance appears.
 */
package com.miritra.ui.user

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.miritra.*
import com.miritra.api.FundsApi
import com.miritra.base.network.ApiClient
import com.miritra.base.widget.LoadingDialog
import com.miritra.ui.HomeActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.io.File
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

/** A 1×1 PNG, the picture the tests pick. */
private val PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==", Base64.DEFAULT)

/**
 * Each call rewrites the file of that name in the cache directory, so repeated picks with the
 * default name share one file.
 */
internal fun pictureFile(name: String = "pic.png", bytes: ByteArray = PNG): File =
        File(RuntimeEnvironment.getApplication().cacheDir, name).apply { writeBytes(bytes) }

/** Answers the picker the screen started (request 188) with [file], as the gallery would. */
internal fun pickPicture(activity: Activity, file: File = pictureFile()) {
    // Only the latest started-for-result activity is consumed. It must be the picker with request
    // code 188, so call this right after the tap that opens it.
    val started = shadowOf(activity).nextStartedActivityForResult
    assertEquals(188, started.requestCode)
    shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
}

internal fun grantStorage() = shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

/**
 * Unlike row(), this only waits for the holder and never scrolls, so position i must already be
 * laid out.
 */
internal fun RecyclerView.clickRow(i: Int) {
    idleUntil { findViewHolderForAdapterPosition(i) != null }
    findViewHolderForAdapterPosition(i)!!.itemView.performClick()
}

/** Waits until the loading dialog of the last request the screen made has closed. */
internal fun idleUntilLoaded() = idleUntil { ShadowDialog.getLatestDialog().let { it is LoadingDialog && !it.isShowing } }

/** A finger drag on [v] from y0 to y1, slow enough not to fling. */
internal fun drag(v: View, y0: Float, y1: Float) {
    // Every event advances the event time by 400 ms. That keeps the speed low: from 20 to 600 the
    // ten moves are each 58 px apart.
    var t = 0L
    fun ev(action: Int, y: Float) = MotionEvent.obtain(0, t, action, 50f, y, 0).also { v.dispatchTouchEvent(it); t += 400 }
    ev(MotionEvent.ACTION_DOWN, y0)
    for (k in 1..10) ev(MotionEvent.ACTION_MOVE, y0 + (y1 - y0) * k / 10)
    // The extra move to y1 repeats the last step before ACTION_UP, so the gesture ends with no
    // velocity.
    ev(MotionEvent.ACTION_MOVE, y1)
    ev(MotionEvent.ACTION_UP, y1)
}

/** The home screen of a logged-in user with the "me" tab chosen. */
internal fun openMeTab(): HomeActivity {
    val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    home.findViewById<View>(R.id.navigation_user).performClick()
    // The tab is ready once its gold balance view exists.
    idleUntil { home.findViewById<View>(R.id.tvGold) != null }
    return home
}

@RunWith(AppTestRunner::class)
class UserMainTest {
    @Before
    fun setUp() {
        freshStart()
        logIn()
    }

    @Test
    fun meTabShowsBalancesOpensEachEntryAndPullReloads() {
        val home = openMeTab()
        val gold = home.findViewById<TextView>(R.id.tvGold)
        assertEquals("测试买手", home.findViewById<TextView>(R.id.tvNickName).text.toString())
        assertEquals("86.50", gold.text.toString())
        assertEquals("320", home.findViewById<TextView>(R.id.tvCapital).text.toString())

        val opened = ArrayList<String?>()
        // Records the simple name of the next started activity, or null if nothing started. It
        // then drains the main looper so the next tap starts cleanly.
        fun next() { opened.add(shadowOf(home).nextStartedActivity?.component?.className?.substringAfterLast('.')); shadowOf(Looper.getMainLooper()).idle() }
        for (id in intArrayOf(R.id.imgSetting, R.id.tvDetail, R.id.llGold, R.id.llCapital)) {
            home.findViewById<View>(id).performClick(); next()
        }
        for (grid in intArrayOf(R.id.rvMyAccount, R.id.rvMyService, R.id.rvMyOpinion)) {
            val rv = home.findViewById<RecyclerView>(grid)
            for (i in 0 until rv.adapter!!.itemCount) { rv.clickRow(i); next() }
        }
        // There are fifteen expected screens: four header entries, with both balances opening
        // GoldMain, followed by four account, five service and two opinion grid cells. Any change
        // to a grid's size or order breaks this list.
        assertEquals(("Setting UserDetailsMain GoldMain GoldMain TaobaoAcccountMain HuabeiMain OrderSetting OrderReviewMain " +
                "FundsDetail GoldWithdrawal PrincipalWithdrawal Invite Notice HelpCenter FeedbackMain").split(" ").map { it + "Activity" }, opened)

        // The gold is spent elsewhere (a withdrawal on another device); a pull on the "me" tab shows it.
        ApiClient.instance.retrofit.create(FundsApi::class.java).fundsWithdraw("6.5", 1, 2, "40001").blockingFirst()
        // A withdrawal of 6.5 through the API takes the gold from 86.50 to 80, which only a
        // refresh can show.
        val pull = home.findViewById<SmartRefreshLayout>(R.id.smartUserMainRefreshLayout)
        // Dragging 580 px down from near the top starts the pull-to-refresh.
        drag(pull, 20f, 600f)
        assertTrue(pull.isRefreshing)
        idleUntil { gold.text.toString() == "80" }
    }
}
