package com.miritra.ui.login

import com.miritra.AppTestRunner
import com.miritra.R
import com.miritra.SEED_MOBILE
import com.miritra.SEED_PASSWORD
import com.miritra.follow
import com.miritra.freshStart
import com.miritra.ui.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import stubserver.ApiStubServer

@RunWith(AppTestRunner::class)
class ForgetPasswordTest {
    @Before
    fun setUp() = freshStart()

    @Test
    fun resetPasswordWithSmsCodeReplacesTheOldOne() {
        val login = openLogin()
        login.tap(R.id.tvForgetPas)
        val forget = follow(login, ForgetPasswordActivity::class.java)
        forget.type(R.id.etPhone, SEED_MOBILE)
        // The code must be sent successfully before lastSmsCode can return it for this mobile.
        assertEquals("发送成功", toastAfter { forget.tap(R.id.tvSendVerCode) })

        forget.type(R.id.etVerCode, ApiStubServer.shared().lastSmsCode(SEED_MOBILE))
        forget.type(R.id.etPas, "newpass9")
        forget.type(R.id.etCheckPas, "newpass9")
        assertEquals("修改成功", toastAfter { forget.tap(R.id.tvSure) })
        // A successful change closes the reset screen, which leaves the original login screen to
        // log in from.
        assertTrue(forget.isFinishing)

        // logInAs returns the toast text when no screen is started, so a refused login comes back
        // as the server's message.
        assertEquals("账号或密码错误", login.logInAs(SEED_MOBILE, SEED_PASSWORD))
        assertEquals(HomeActivity::class.java.name, login.logInAs(SEED_MOBILE, "newpass9"))
    }
}
