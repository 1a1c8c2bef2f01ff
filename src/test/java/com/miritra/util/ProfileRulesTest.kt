/*
 * Tests UserInfoHelp's saved user, the events it posts, and the failure paths of the picture
 * upload and the profile update. Redraws counts each RefreshUserInfoEvent; setUp registers it
 * after the fresh start and tearDown removes it, so counts never carry from one test to the next.
 * Tests compare counts against a baseline or a known number of reloads, and reset the stub server
 * to end the session.
 */
package com.miritra.util

import android.support.v7.widget.RecyclerView
import com.miritra.*
import com.miritra.event.RefreshUserInfoEvent
import com.miritra.ui.HomeActivity
import com.miritra.ui.login.LoginActivity
import com.miritra.ui.user.*
import com.miritra.ui.user.account.IDCardActivity
import com.miritra.ui.user.setting.*
import com.miritra.ui.user.setting.password.ChangeQQActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import stubserver.ApiStubServer

/** UserInfoHelp's saved user and its events, and the failure paths of the picture upload and the profile update. */
@RunWith(AppTestRunner::class)
class ProfileRulesTest {
    /**
     * Only the count is kept; it rises once per event delivered on the default bus.
     */
    class Redraws {
        var count = 0
        @Subscribe fun on(e: RefreshUserInfoEvent) { count++ }
    }

    private val redraws = Redraws()

    @Before
    fun setUp() {
        freshStart()
        EventBus.getDefault().register(redraws)
    }

    @After
    fun tearDown() = EventBus.getDefault().unregister(redraws)

    @Test
    fun savedUserFieldsRedrawAndAnUnreadableSaveGivesAnEmptyUser() {
        logIn()
        val before = redraws.count
        // Setting a known field saves it in the stored JSON and posts one redraw.
        UserInfoHelp.setUserInfoParameter("mobile", "13955556666")
        assertEquals("13955556666", UserInfoHelp.userMobile) // the log-in follows the phone
        assertTrue((App.spUtil!!["user_info_json", ""] as String).contains("13955556666"))
        UserInfoHelp.setUserInfoParameter("email", "x@example.com") // no such field: nothing saved, no redraw
        // Of the two calls, only the mobile field posted a redraw, so the count rose by exactly
        // one.
        assertEquals(before + 1, redraws.count)

        UserInfoHelp.cleanUserData()
        // Cut-off JSON stands for a save that can't be read; the user read back from it has no
        // nickname and an empty mobile.
        App.spUtil!!.put("user_info_json", "{\"nickName\":")
        assertNull(UserInfoHelp.userInfo.nickName)
        assertEquals("", UserInfoHelp.getUserMobile())
    }

    @Test
    fun updateEventReloadsTheUserAndALostSessionLeadsToTheLogIn() {
        logIn()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idleUntil { redraws.count == 3 } // the log-in, then the home screen's start and resume each reload the user
        UserInfoHelp.setUserInfoParameter("qqNumber", "1") // a stale copy
        UserInfoHelp.updateUserInfo()
        // The update replaces the stale local value with the server's value.
        idleUntil { UserInfoHelp.userInfo.qqNumber == "800001" }
        assertEquals(SEED_MOBILE, UserInfoHelp.userInfo.mobile)
        // the log-in goes in the request's body, not in its URL
        assertFalse(ApiStubServer.shared().lastUri("/app/api/ec/member/v1/appUsers/get.htm")!!.contains("loginPassword"))

        ApiStubServer.shared().reset() // the server forgets the session
        UserInfoHelp.updateUserInfo()
        idleUntil { home.isFinishing }
        // With the session gone, the update closes home and starts the log-in screen.
        assertEquals(LoginActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun aPictureTheServerRefusesIsNotUsed() {
        logIn("13900000001", "abc12345")
        grantStorage()
        val card = Robolectric.buildActivity(IDCardActivity::class.java).setup().get()
        card.type(R.id.etRealName, "李小红")
        card.type(R.id.etIDCardNo, "110105199203041234")
        card.click(R.id.imgFront)
        ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_items).clickRow(0) // 拍照
        // The file carries a picture name but no picture data, so the upload is refused with an
        // unsupported-format message.
        pickPicture(card, pictureFile("note.png", "not a picture".toByteArray()))
        idleUntilLoaded()
        assertEquals("不支持的图片格式", ShadowToast.getTextOfLatestToast())
        card.click(R.id.tvSubmit)
        // The refused picture is not kept, so the submit still asks for the front of the ID card.
        assertEquals("请上传身份证正面", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aProfileChangeTheServerRefusesIsNotKept() {
        logIn()
        val qq = Robolectric.buildActivity(ChangeQQActivity::class.java).setup().get()
        qq.type(R.id.etQQ, "12ab")
        qq.click(R.id.tvSure)
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("QQ号码格式不正确", ShadowToast.getTextOfLatestToast())
        assertFalse(qq.isFinishing)
        // The local QQ number keeps the seeded value after the server refuses the change.
        assertEquals("800001", UserInfoHelp.userInfo.qqNumber)
    }
}
