/*
 * Submits an ID card for the second seed user, who has none yet, and checks how the account list
 * and the card screen show the pending state. The card screen is opened from the account list. It
 * takes a name, a number and two photos, each taken through the capture dialog and the picture
 * answer. The list's controller is kept so that a pause and resume can reload its ID card entry.
 */
package com.miritra.ui.user.account

import android.support.v7.widget.RecyclerView
import android.widget.EditText
import android.widget.TextView
import com.miritra.*
import com.miritra.ui.user.*
import com.miritra.ui.user.details.infoOf
import com.miritra.ui.user.setting.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(AppTestRunner::class)
class IDCardTest {
    @Before
    fun setUp() {
        freshStart()
        // Storage permission is granted up front so the photo pick can go ahead.
        logIn("13900000001", "abc12345") // the second seed user has no ID card yet
        grantStorage()
    }

    /** Takes the photo of one side: the capture dialog, then the picture the camera app answers with. */
    private fun IDCardActivity.photo(side: Int) {
        click(side)
        // Row 0 of the capture dialog is the camera choice.
        ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_items).clickRow(0) // 拍照
        pickPicture(this)
        // Each photo upload must finish before the next side or the submit is tapped.
        idleUntilLoaded()
    }

    @Test
    fun idCardIsSubmittedAndShowsPendingOnReturn() {
        val home = openMeTab()
        home.findViewById<RecyclerView>(R.id.rvMyAccount).clickRow(0) // 淘宝账号
        // The controller is kept so the list can be reloaded by resuming it later.
        val accounts = Robolectric.buildActivity(TaobaoAcccountMainActivity::class.java, shadowOf(home).nextStartedActivity).setup()
        assertEquals("未绑定", infoOf(accounts.get(), R.id.evBindIDCard))
        accounts.get().click(R.id.evBindIDCard)
        val card = follow(accounts.get(), IDCardActivity::class.java)
        card.type(R.id.etRealName, "李小红")
        card.type(R.id.etIDCardNo, "110105199203041234")
        card.photo(R.id.imgFront)
        card.photo(R.id.imgBack)
        card.click(R.id.tvSubmit)
        // A successful submit closes the card screen and toasts.
        idleUntil { card.isFinishing }
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())

        accounts.pause().resume()
        idleUntil { infoOf(accounts.get(), R.id.evBindIDCard) == "等待审核" }
        accounts.get().click(R.id.evBindIDCard)
        val again = follow(accounts.get(), IDCardActivity::class.java)
        // The reopened screen shows the pending status and the submitted name. Its button now
        // reads "提交修改" (submit changes).
        idleUntil { again.findViewById<TextView>(R.id.tvStatus).text.toString() == "等待审核" }
        assertEquals("李小红", again.findViewById<EditText>(R.id.etRealName).text.toString())
        assertEquals("提交修改", again.findViewById<TextView>(R.id.tvSubmit).text.toString())
    }
}
