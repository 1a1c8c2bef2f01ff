/*
 * Checks the pop-ups that HomeActivity shows after log-in: notices, task messages and an offer to
 * update built from the stub server's latest version. popUps reads the button and content of every
 * dialog shown so far, and press clicks the button of the latest dialog that matches. Counting
 * dialogs across pause/resume and across new HomeActivity instances shows which pop-ups return.
 * Accepting the update is followed until the file lands in the app's external files directory.
 */
package com.miritra.tool

import android.app.Dialog
import android.widget.TextView
import com.miritra.AppTestRunner
import com.miritra.R
import com.miritra.api.OrderApi
import com.miritra.base.network.ApiClient
import com.miritra.freshStart
import com.miritra.idleFor
import com.miritra.idleUntil
import com.miritra.logIn
import com.miritra.ui.HomeActivity
import com.miritra.ui.task.payment.MyPaymentTaskDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubserver.ApiStubServer
import java.io.File
import java.util.zip.ZipFile

@RunWith(AppTestRunner::class)
class NoticeDialogUpdateHelperTest {
    @Before
    fun setUp() = freshStart()

    /**
     * The notice that keeps coming back in a new HomeActivity until it is acknowledged.
     */
    private val forced = "为保障账户安全，请尽快完成实名认证并绑定提现账号。"

    /** The pop-ups shown so far, as (button, content) pairs. */
    private fun popUps(): List<Pair<String, String>> = ShadowDialog.getShownDialogs().map {
        // ShadowDialog keeps every dialog shown in this test, dismissed or not, so this list only
        // grows.
        it.findViewById<TextView>(R.id.public_dialog_true).text.toString() to it.findViewById<TextView>(R.id.public_dialog_content).text.toString()
    }

    private fun press(button: String, content: String? = null) {
        // last() picks the most recent match and throws if none matches.
        val d: Dialog = ShadowDialog.getShownDialogs().last {
            it.findViewById<TextView>(R.id.public_dialog_true).text.toString() == button &&
                    (content == null || it.findViewById<TextView>(R.id.public_dialog_content).text.toString() == content)
        }
        d.findViewById<TextView>(R.id.public_dialog_true).performClick()
    }

    private fun claimPaymentTask(): String {
        val api = ApiClient.instance.retrofit.create(OrderApi::class.java)
        // Takes the first advance-payment task in the list, claims it straight through the API,
        // and returns its id for the later check of the intent extra.
        val id = api.getAdvancePaymentList(1).blockingFirst().data!!.payEntitySubViews!!.first().id!!
        assertEquals("200", api.receiveAdvancePaymentTask(id, "31001").blockingFirst().statusCode)
        return id
    }

    private fun home(): ActivityController<HomeActivity> = Robolectric.buildActivity(HomeActivity::class.java).setup()

    @Test
    fun eachPopUpShowsOnceAndAcceptingTheUpdateDownloadsIt() {
        logIn()
        val claimed = claimPaymentTask()
        ApiStubServer.shared().setLatestVersion(2, "download/miritra-2.apk")
        val home = home()
        // With a claimed task and a newer version, five pop-ups are expected.
        idleUntil { popUps().size == 5 }
        // The pop-ups come from separate replies, so their order is not fixed and both lists are
        // sorted.
        assertEquals(listOf("知道了", "知道了", "立刻下单", "立刻评价", "立即更新").sorted(), popUps().map { it.first }.sorted())
        assertTrue(popUps().contains("知道了" to forced))
        press("知道了", forced)
        // Coming back to the same HomeActivity shows none of them again, so the count stays at 5.
        home.pause().resume()
        idleFor(1500)
        assertEquals(5, popUps().size)

        press("立刻下单")
        val next = shadowOf(home.get()).nextStartedActivity
        assertEquals(MyPaymentTaskDetailActivity::class.java.name, next.component!!.className)
        // The order button opens the detail screen of the task that was just claimed.
        assertEquals(claimed, next.getStringExtra("id"))

        press("立即更新")
        // The saved file takes its name from the last segment of the download path.
        val file = File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "miritra-2.apk")
        idleUntil { file.exists() }
        // The file must be a zip whose version.txt reads "android 2 2".
        ZipFile(file).use { assertEquals("android 2 2", it.getInputStream(it.getEntry("version.txt")).reader().readText()) }
    }

    @Test
    fun anUpdateWithoutDescriptionIsStillOffered() {
        logIn()
        // The description is null, yet the update is still expected to be offered.
        ApiStubServer.shared().setLatestVersion(2, "2", null, "download/miritra-2.apk")
        home()
        idleUntil { popUps().any { it.first == "立即更新" } }
    }

    @Test
    fun anUnacknowledgedNoticeReturnsOnlyInANewHomeTaskMessagesNeverAndAnUpdateWithoutFileIsNotOffered() {
        logIn()
        ApiStubServer.shared().setLatestVersion(3, "")
        val first = home()
        // No task is claimed and the download path is empty, so only three pop-ups are expected,
        // and none offers an update.
        idleUntil { popUps().size == 3 }
        assertEquals(listOf("知道了", "知道了", "立刻评价").sorted(), popUps().map { it.first }.sorted())
        first.pause().resume()
        idleFor(1500)
        assertEquals(3, popUps().size)

        home()
        // A new HomeActivity brings back only the unacknowledged notice, with no task message,
        // making four.
        idleUntil { popUps().size == 4 }
        assertEquals("知道了" to forced, popUps().last())
        press("知道了", forced)
        idleFor(500)
        home()
        idleFor(1500)
        // Once acknowledged, the notice stays away in a further HomeActivity.
        assertEquals(4, popUps().size)
    }
}
