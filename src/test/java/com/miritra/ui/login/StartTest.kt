/*
 * Checks where the splash routes: to LoginActivity with no saved session, and to HomeActivity once
 * UserInfoHelp.sid holds a value. routeFromSplash builds a new splash on each call and returns the
 * class name of the first screen it starts.
 */
package com.miritra.ui.login

import com.miritra.AppTestRunner
import com.miritra.freshStart
import com.miritra.idleUntil
import com.miritra.ui.HomeActivity
import com.miritra.util.UserInfoHelp
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class StartTest {
    @Before
    fun setUp() = freshStart()

    private fun routeFromSplash(): String {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Routing may be posted, so the start is polled for before it is taken.
        idleUntil { shadowOf(splash).peekNextStartedActivity() != null }
        return shadowOf(splash).nextStartedActivity.component!!.className
    }

    @Test
    fun splashRoutesToLoginWithoutSessionAndToHomeWithOne() {
        assertEquals(LoginActivity::class.java.name, routeFromSplash())
        // Setting the session id directly, without a login call, is enough to change the route.
        UserInfoHelp.sid = "saved-sid"
        assertEquals(HomeActivity::class.java.name, routeFromSplash())
    }
}
