/*
 * Checks the customer-service entries. Without QQ installed the login screen shows an install
 * toast. Once the QQ package is registered with the shadow package manager, the login screen,
 * home's main link and the me tab's link each start the same QQ chat view intent, which
 * assertQqChat checks.
 */
package com.miritra.ui.login

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import com.miritra.AppTestRunner
import com.miritra.R
import com.miritra.freshStart
import com.miritra.idleFor
import com.miritra.idleUntil
import com.miritra.logIn
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class LinkServiceTest {
    @Before
    fun setUp() = freshStart()

    @Test
    fun customerServiceOpensTheConfiguredQqChatOrAsksToInstallQq() {
        val login = openLogin()
        // No package named com.tencent.mobileqq is known yet, so the app asks for QQ to be
        // installed.
        assertEquals("请安装QQ客户端", toastAfter { login.tap(R.id.tvServeice) })

        // Registering the package with an ApplicationInfo is what lets the app's package lookup
        // find QQ.
        shadowOf(login.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mobileqq"
            applicationInfo = ApplicationInfo().also { it.packageName = packageName }
        })
        login.tap(R.id.tvServeice)
        // The start may be posted, so it is polled for before being taken.
        idleUntil { shadowOf(login).peekNextStartedActivity() != null }
        assertQqChat(shadowOf(login).nextStartedActivity)

        // Logging in lets openHome route from the splash to home instead of to login.
        logIn()
        val home = openHome()
        home.tap(R.id.llMainLink)
        assertQqChat(shadowOf(home).nextStartedActivity)
        home.openMeTab()
        home.tap(R.id.tvLinkService)
        assertQqChat(shadowOf(home).nextStartedActivity)
        idleFor(100) // butterknife's click debouncing is static: let it re-enable clicks for later tests
    }

    /**
     * Takes an intent already popped by nextStartedActivity, so each start is checked once.
     */
    private fun assertQqChat(intent: Intent) {
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800088888&version=1", intent.dataString)
    }
}
