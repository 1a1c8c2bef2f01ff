package com.miritra.ui.login

import android.app.Activity
import android.support.design.widget.BottomNavigationView
import android.view.View
import android.widget.EditText
import com.miritra.AppTestRunner
import com.miritra.R
import com.miritra.SEED_MOBILE
import com.miritra.SEED_PASSWORD
import com.miritra.follow
import com.miritra.freshStart
import com.miritra.idleUntil
import com.miritra.ui.HomeActivity
import com.miritra.util.UserInfoHelp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

internal fun Activity.type(id: Int, text: String?) = findViewById<EditText>(id).setText(text)

internal fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

/** The toast that [action] leads to (waiting for a reply from the stand-in if need be). */
internal fun toastAfter(action: () -> Unit): String? {
    val shown = ShadowToast.shownToastCount()
    action()
    idleUntil { ShadowToast.shownToastCount() > shown }
    return ShadowToast.getTextOfLatestToast()
}

/** The login screen as the app opens it with no saved session: from the splash. */
internal fun openLogin(): LoginActivity {
    val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    idleUntil { shadowOf(splash).peekNextStartedActivity() != null }
    return follow(splash, LoginActivity::class.java)
}

/** Home as the app opens it with a saved session: from the splash (once it has routed). */
internal fun openHome(): HomeActivity {
    val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    idleUntil { splash.isFinishing }
    return follow(splash, HomeActivity::class.java)
}

/** Switches home to its "me" tab. */
internal fun HomeActivity.openMeTab() {
    findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_user
    idleUntil { findViewById<View>(R.id.imgSetting) != null }
}

/** Types the account and password and taps 登录: the screen it opens, or else the toast it shows. */
internal fun LoginActivity.logInAs(mobile: String, password: String): String? {
    type(R.id.etAccount, mobile)
    type(R.id.etPas, password)
    val shown = ShadowToast.shownToastCount()
    tap(R.id.tvLogin)
    idleUntil { ShadowToast.shownToastCount() > shown || shadowOf(this).peekNextStartedActivity() != null }
    return shadowOf(this).nextStartedActivity?.component?.className ?: ShadowToast.getTextOfLatestToast()
}

@RunWith(AppTestRunner::class)
class LoginTest {
    @Before
    fun setUp() = freshStart()

    @Test
    fun logInAsksForInputShowsServerMessageAndSavesTheSession() {
        val login = openLogin()
        assertEquals("请输入手机号", toastAfter { login.tap(R.id.tvLogin) })
        login.type(R.id.etAccount, SEED_MOBILE)
        assertEquals("请输入密码", toastAfter { login.tap(R.id.tvLogin) })
        assertNull("no request, so no loading dialog", ShadowDialog.getLatestDialog())

        assertEquals("账号或密码错误", login.logInAs(SEED_MOBILE, "wrong-pass"))
        assertEquals("", UserInfoHelp.sid)

        assertEquals(HomeActivity::class.java.name, login.logInAs(SEED_MOBILE, SEED_PASSWORD))
        assertTrue(login.isFinishing)
        assertTrue(UserInfoHelp.sid!!.isNotEmpty())
        assertEquals(SEED_MOBILE, UserInfoHelp.getUserMobile())
        assertEquals("测试买手", UserInfoHelp.userInfo.nickName)
    }
}
