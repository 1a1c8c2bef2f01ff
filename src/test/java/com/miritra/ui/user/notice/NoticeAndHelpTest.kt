/*
 * Checks the notice and help lists, which share a row type and page through the same refresh
 * layout. For each list the test opens it from the me tab and checks the first subject. It then
 * scrolls past the end, where the request for page 2 returns nothing and leaves the size
 * unchanged, and opens the first article in a web view. The second test makes the list request
 * fail and checks that each screen shows an error and ends its refresh.
 */
package com.miritra.ui.user.notice

import android.support.v7.widget.RecyclerView
import android.webkit.WebView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.miritra.*
import com.miritra.base.web.DetailWebViewActivity
import com.miritra.bean.NoticeBean
import com.miritra.ui.user.*
import com.miritra.ui.user.details.serverUser
import com.miritra.ui.user.help.HelpCenterActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.ApiStubServer

@RunWith(AppTestRunner::class)
class NoticeAndHelpTest {
    @Before
    fun setUp() {
        freshStart()
        logIn()
    }

    @Test
    fun noticesAndHelpListPageByPageAndOpenTheArticle() {
        val home = openMeTab()
        // The unread count is read from the server before either list is opened.
        val unread = serverUser().newToicQty
        for ((row, cls, first) in listOf(Triple(0, NoticeActivity::class.java, "系统维护通知"),
                Triple(1, HelpCenterActivity::class.java, "接单复审是什么？"))) {
            home.findViewById<RecyclerView>(R.id.rvMyOpinion).clickRow(row)
            val screen = follow(home, cls)
            val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
            @Suppress("UNCHECKED_CAST") val adapter = list.adapter as BaseQuickAdapter<NoticeBean, *>
            idleUntil { adapter.data.isNotEmpty() }
            val firstPage = adapter.data.size // all the seeded articles fit on page 1 (20 a page)
            assertEquals(first, adapter.data[0].subject)
            idleUntil { list.findViewHolderForAdapterPosition(0) != null }
            list.scrollBy(0, 5000) // the user reaches the end: page 2 is asked for, and it is empty
            val refresh = screen.findViewById<SmartRefreshLayout>(R.id.refreshView)
            // The scroll starts a load at once, and the wait ends it; the item count must not
            // change.
            assertTrue(refresh.isLoading)
            idleUntil { !refresh.isLoading }
            assertEquals(firstPage, adapter.data.size)

            list.scrollBy(0, -5000)
            list.clickRow(0)
            val article = follow(screen, DetailWebViewActivity::class.java)
            val web = article.findViewById<WebView>(R.id.wv_main)
            // The article is loaded as HTML data with a base URL, and its body must contain the
            // subject.
            idleUntil { shadowOf(web).lastLoadDataWithBaseURL?.data?.contains(first) == true }
        }
        // Opening the first notice and the first help article together lowers the unread count by
        // exactly one.
        assertEquals(unread - 1, serverUser().newToicQty)
    }

    @Test
    fun aFailedLoadEndsTheRefresh() {
        // One failing path serves both screens, so both must show the error.
        ApiStubServer.shared().failCalls("api/biz/gl/v1/glRecommends/list.htm")
        for (cls in listOf(NoticeActivity::class.java, HelpCenterActivity::class.java)) {
            ShadowToast.reset()
            val refresh = Robolectric.buildActivity(cls).setup().get().findViewById<SmartRefreshLayout>(R.id.refreshView)
            idleUntil { toast() == "服务器繁忙" }
            idleFor(300)
            // A short idle after the toast lets the refresh finish before its state is read.
            assertFalse(refresh.isRefreshing)
        }
    }
}
