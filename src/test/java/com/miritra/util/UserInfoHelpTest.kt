package com.miritra.util

import com.miritra.App
import com.miritra.AppTestRunner
import com.miritra.SEED_MOBILE
import com.miritra.event.RefreshUserInfoEvent
import com.miritra.freshStart
import com.miritra.idleUntil
import com.miritra.logIn
import com.miritra.ui.login.LoginActivity
import com.miritra.ui.HomeActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubserver.ApiStubServer

@RunWith(AppTestRunner::class)
class UserInfoHelpTest {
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
    fun savedUserFieldsRedrawAndUnreadableSavesGiveAnEmptyUser() {
        logIn()
        val before = redraws.count
        UserInfoHelp.setUserInfoParameter("mobile", "13955556666")
        assertEquals("13955556666", UserInfoHelp.userMobile) // the log-in follows the phone
        assertTrue((App.spUtil!!["user_info_json", ""] as String).contains("13955556666"))
        UserInfoHelp.setUserInfoParameter("email", "x@example.com") // no such field: nothing saved, no redraw
        assertEquals(before + 1, redraws.count)

        UserInfoHelp.cleanUserData()
        App.spUtil!!.put("user_info_json", "{\"nickName\":")
        assertNull(UserInfoHelp.userInfo.nickName)
        assertEquals("", UserInfoHelp.getUserMobile())
    }

    @Test
    fun updateEventReloadsTheUserAndALostSessionLeadsToTheLogIn() {
        logIn()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idleUntil { redraws.count == 3 } // the log-in, then the home screen's start and resume each reload the user
        UserInfoHelp.setUserInfoParameter("qqNumber", "1") // stale copy
        val before = redraws.count
        UserInfoHelp.updateUserInfo()
        idleUntil { UserInfoHelp.userInfo.qqNumber == "800001" }
        assertEquals(SEED_MOBILE, UserInfoHelp.userInfo.mobile)
        assertTrue(redraws.count > before)

        ApiStubServer.shared().reset() // the server forgets the session
        UserInfoHelp.updateUserInfo()
        idleUntil { home.isFinishing }
        assertEquals(LoginActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }
}
