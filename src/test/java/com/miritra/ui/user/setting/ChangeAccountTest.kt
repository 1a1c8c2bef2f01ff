/*
 * Walks the account changes reached from the profile: the QQ number, the phone through an SMS code
 * from the stub server, and the password, which is first refused with a wrong old password. It
 * then logs in with the new phone and checks that the old password fails while the new one opens
 * home. The click extension declared here is internal and is used by other test files.
 */
package com.miritra.ui.user.setting

import android.view.View
import android.widget.EditText
import com.miritra.*
import com.miritra.ui.HomeActivity
import com.miritra.ui.login.LoginActivity
import com.miritra.ui.user.type
import com.miritra.ui.user.details.infoOf
import com.miritra.ui.user.details.openProfile
import com.miritra.ui.user.setting.password.ChangePasswordActivity
import com.miritra.ui.user.setting.password.ChangePhoneActivity
import com.miritra.ui.user.setting.password.ChangeQQActivity
import com.miritra.util.UserInfoHelp
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import stubserver.ApiStubServer


/**
 * Finds the view by id and performs a click on it; the click's result is passed back.
 */
internal fun android.app.Activity.click(id: Int) = findViewById<View>(id).performClick()

@RunWith(AppTestRunner::class)
class ChangeAccountTest {
    @Before
    fun setUp() {
        freshStart()
        logIn()
    }

    private fun logInAs(mobile: String, password: String): LoginActivity {
        // Toasts are cleared first, so the wait below cannot end on a toast left from an earlier
        // step.
        ShadowToast.reset()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.type(R.id.etAccount, mobile)
        login.type(R.id.etPas, password)
        login.click(R.id.tvLogin)
        // The wait ends when the log-in screen closes on success or when any toast appears on
        // failure.
        idleUntil { login.isFinishing || ShadowToast.getTextOfLatestToast() != null }
        return login
    }

    @Test
    fun qqPhoneAndPasswordChangesShowOnTheProfileAndAtTheNextLogIn() {
        val profile = openProfile()
        profile.click(R.id.evQQ)
        val qq = follow(profile, ChangeQQActivity::class.java)
        qq.type(R.id.etQQ, "123456789")
        qq.click(R.id.tvSure)
        idleUntil { qq.isFinishing }
        assertEquals("123456789", infoOf(profile, R.id.evQQ))

        profile.click(R.id.evPhone)
        val phone = follow(profile, ChangePhoneActivity::class.java)
        phone.type(R.id.etChangePhone, "13911112222")
        phone.click(R.id.tvSendVerCode)
        idleUntil { ShadowToast.getTextOfLatestToast() == "发送成功" }
        // The verification code is read back from the stub server for that number.
        phone.type(R.id.etChangeVer, ApiStubServer.shared().lastSmsCode("13911112222"))
        phone.click(R.id.tvSure)
        idleUntil { phone.isFinishing }
        assertEquals("13911112222", infoOf(profile, R.id.evPhone))
        // The saved log-in mobile follows the new phone as well as the profile row.
        assertEquals("13911112222", UserInfoHelp.userMobile)

        profile.click(R.id.evLoginPas)
        val pwd = follow(profile, ChangePasswordActivity::class.java)
        pwd.type(R.id.etOldPas, "wrong999")
        pwd.type(R.id.etNewPas, "new54321")
        pwd.type(R.id.etSurePas, "new54321")
        pwd.click(R.id.tvSure)
        idleUntil { ShadowToast.getTextOfLatestToast() == "原密码错误" }
        // After a wrong old password the form stays open so it can be corrected.
        assertFalse(pwd.isFinishing)
        pwd.type(R.id.etOldPas, "abc12345")
        pwd.click(R.id.tvSure)
        idleUntil { pwd.isFinishing }
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())

        // The old password no longer works with the new phone.
        assertFalse(logInAs("13911112222", "abc12345").isFinishing)
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast())
        val login = logInAs("13911112222", "new54321")
        // A good log-in starts HomeActivity, read from the next started intent.
        assertEquals(HomeActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }
}
