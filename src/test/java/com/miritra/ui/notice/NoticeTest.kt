/*
 * Runs on a logged-in home with the notice tab selected. The test checks that the list's first
 * page holds 12 notices and that loading more keeps it at 12. It then opens the first notice in
 * DetailWebViewActivity, checks that the page shown contains its subject, and after a switch to
 * the home tab waits for the unread badge to drop by exactly one.
 */
package com.miritra.ui.notice

import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.RecyclerView
import android.webkit.WebView
import android.widget.TextView
import com.miritra.*
import com.miritra.base.web.DetailWebViewActivity
import com.miritra.bean.NoticeBean
import com.miritra.ui.task.*
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class NoticeTest {
    @Before
    fun setUp() { freshStart(); logIn() }

    @Test
    fun listPageByPageAndReadOne() {
        val home = homeTab(R.id.navigation_notice)
        // The notice list is found as the fragment of type NoticeMainFragment and its view is used
        // as the root for the later lookups.
        val list = home.supportFragmentManager.fragments.first { it is NoticeMainFragment }.view!!
        loaded(list)
        assertEquals(12, rows(list).data.size)
        val paging = list.findViewById<SmartRefreshLayout>(R.id.refreshView)
        // Scrolling far past the end starts load-more; the count stays at 12 after it ends.
        list.findViewById<RecyclerView>(R.id.recyclerView).scrollBy(0, 100_000)
        assertTrue(paging.isLoading)
        idleUntil { !paging.isLoading }
        assertEquals(12, rows(list).data.size)
        val badge = home.findViewById<TextView>(R.id.tv_notice)
        // The badge text is read as a number before reading; toInt throws if the badge is not
        // numeric.
        val unread = badge.text.toString().toInt()

        val first = rows(list).data[0] as NoticeBean
        row(list.findViewById<RecyclerView>(R.id.recyclerView), 0).performClick()
        val page = shadowOf(follow(home, DetailWebViewActivity::class.java).findViewById<WebView>(R.id.wv_main))
        // The page content arrives through loadDataWithBaseURL, so the test waits until the shadow
        // has recorded a call.
        idleUntil { page.lastLoadDataWithBaseURL != null }
        assertTrue(page.lastLoadDataWithBaseURL.data.contains(first.subject!!))
        home.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_home
        // The badge is compared against unread − 1, so reading one notice must lower the count by
        // exactly one.
        idleUntil { badge.text.toString() == (unread - 1).toString() }
    }
}
