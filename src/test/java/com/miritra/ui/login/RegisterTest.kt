package com.miritra.ui.login

import com.miritra.AppTestRunner
import com.miritra.R
import com.miritra.follow
import com.miritra.freshStart
import com.miritra.idleUntil
import com.miritra.ui.HomeActivity
import com.miritra.util.UserInfoHelp
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import stubserver.ApiStubServer

@RunWith(AppTestRunner::class)
class RegisterTest {
    @Before
    fun setUp() = freshStart()

    @Test
    fun registerWithSmsCodeThenTheNewAccountLogsIn() {
        val mobile = "13911112222"
        val login = openLogin()
        login.tap(R.id.llRegister)
        val register = follow(login, RegisterActivity::class.java)
        register.type(R.id.etPhone, mobile)
        // The send must succeed before lastSmsCode has a code for this mobile.
        assertEquals("发送成功", toastAfter { register.tap(R.id.tvSendVerCode) })

        register.type(R.id.etUserName, "新买手")
        register.type(R.id.etQQ, "123456")
        register.type(R.id.etVerCode, ApiStubServer.shared().lastSmsCode(mobile))
        register.type(R.id.etPas, "newpass1")
        register.type(R.id.etCheckPas, "newpass1")
        register.tap(R.id.tvRegister)
        // The register screen closing is taken as the sign that registration went through; no
        // toast is checked.
        idleUntil { register.isFinishing }

        // The login screen is still open under the closed register screen, so logInAs works on it
        // directly.
        assertEquals(HomeActivity::class.java.name, login.logInAs(mobile, "newpass1"))
        assertEquals("新买手", UserInfoHelp.userInfo.nickName)
    }
}
