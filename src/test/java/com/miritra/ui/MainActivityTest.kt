/*
 * Checks that MainActivity starts DemoActivity and that tapping its first view sends a request
 * whose reply is shown as a toast with the number of items loaded.
 */
package com.miritra.ui

import android.view.ViewGroup
import com.miritra.AppTestRunner
import com.miritra.demo.DemoActivity
import com.miritra.follow
import com.miritra.freshStart
import com.miritra.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

@RunWith(AppTestRunner::class)
class MainActivityTest {
    @Before
    fun setUp() = freshStart()

    @Test
    fun opensTheDemoAndItsRequestShowsTheCountLoaded() {
        // setup() runs the activity through resume, which starts DemoActivity.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // follow asserts that DemoActivity was started, though the click below goes to a view of
        // main itself.
        follow(main, DemoActivity::class.java)
        (main.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(0).performClick()
        // The latest toast text stays null until some toast is shown.
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        // the stand-in's first page of the 12 seeded projects (cid 294), 10 a page
        assertEquals("success::10", ShadowToast.getTextOfLatestToast())
    }
}
