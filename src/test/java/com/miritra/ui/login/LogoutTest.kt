package com.miritra.ui.login

import com.miritra.AppTestRunner
import com.miritra.R
import com.miritra.follow
import com.miritra.freshStart
import com.miritra.idleUntil
import com.miritra.logIn
import com.miritra.ui.HomeActivity
import com.miritra.ui.user.setting.SettingActivity
import com.miritra.util.UserInfoHelp
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import stubserver.ApiStubServer

@RunWith(AppTestRunner::class)
class LogoutTest {
    @Before
    fun setUp() = freshStart()

    /**
     * Both routes end in the same state, so this check is shared by the two halves of the test.
     */
    private fun loginFollows(home: HomeActivity) {
        idleUntil { home.isFinishing }
        follow(home, LoginActivity::class.java)
        assertEquals("", UserInfoHelp.sid)
        assertEquals("", UserInfoHelp.getUserMobile())
    }

    @Test
    fun logOutFromSettingsOrOnA84512ReplyReturnsToLoginWithTheSessionCleared() {
        logIn()
        // The session saved by logIn makes the splash route to home.
        var home = openHome()
        home.openMeTab()
        home.tap(R.id.imgSetting)
        // follow hands back the settings screen, whose logout button is tapped straight away.
        follow(home, SettingActivity::class.java).tap(R.id.tvLoginOut)
        loginFollows(home)

        // A new login is needed because the first half cleared the session.
        logIn()
        ApiStubServer.shared().reset() // the stand-in forgets the session, so calls are answered "84512"
        home = openHome()
        loginFollows(home)
    }
}
