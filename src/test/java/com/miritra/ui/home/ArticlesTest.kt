/*
 * Robolectric tests of the article lists opened from the home screen, the flow-task help page and
 * the intro pager. Each test starts from freshStart() and logs in where HomeActivity is needed.
 * Tests drive views with performClick, build each started activity with follow(), and use
 * idleUntil to wait for replies from the API server the app talks to. The private extensions find
 * the RecyclerView inside a given refresh layout, count and read its rows, and scroll to a row
 * before tapping it. shownContent returns the HTML a detail screen passed to its WebView through
 * loadDataWithBaseURL.
 */
package com.miritra.ui.home

import android.app.Activity
import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import com.miritra.AppTestRunner
import com.miritra.R
import com.miritra.base.web.DetailWebViewActivity
import com.miritra.base.web.PublicWebViewActivity
import com.miritra.base.widget.TitleBarView
import com.miritra.follow
import com.miritra.freshStart
import com.miritra.idleUntil
import com.miritra.logIn
import com.miritra.networkDown
import com.miritra.ui.HomeActivity
import com.miritra.ui.home.asks.EveryoneAsksActivity
import com.miritra.ui.home.flow.FlowTaskActivity
import com.miritra.ui.home.guid.GuidActivity
import com.miritra.ui.home.problem.CommonProblemActivity
import com.miritra.ui.login.GuideActivity
import com.miritra.ui.login.LoginActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.ApiStubServer
import java.net.URL

@RunWith(AppTestRunner::class)
class ArticlesTest {
    @Before
    fun setUp() = freshStart()

    /**
     * The lookup starts from the refresh layout's id, so the inner R.id.recyclerView is found
     * inside that layout only.
     */
    private fun Activity.list(refreshLayoutId: Int) = findViewById<View>(refreshLayoutId).findViewById<RecyclerView>(R.id.recyclerView)

    private fun RecyclerView.rows() = adapter!!.itemCount

    /**
     * Casts to NoticeItemAdapter, so this works only on lists backed by that adapter, and i must
     * be below rows().
     */
    private fun RecyclerView.title(i: Int) = (adapter as com.miritra.ui.notice.NoticeItemAdapter).getItem(i)!!.subject

    /**
     * A RecyclerView binds view holders only for rows on screen, so it scrolls first.
     * findViewHolderForAdapterPosition stays null until layout has run, which is why it waits
     * before clicking.
     */
    private fun RecyclerView.tap(i: Int) {
        scrollToPosition(i)
        idleUntil { findViewHolderForAdapterPosition(i) != null }
        findViewHolderForAdapterPosition(i)!!.itemView.performClick()
    }

    /** Scrolls to the end, where the list asks for its next page. */
    private fun RecyclerView.scrollToEnd() = scrollBy(0, 100000)

    /**
     * Logs in before building the activity so that HomeActivity starts with a user. setup() takes
     * the activity through create, start and resume.
     */
    private fun home(): HomeActivity {
        logIn()
        return Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    }

    /**
     * Clicks a home entry view, then builds and returns the activity that the click started.
     */
    private fun <T : Activity> HomeActivity.open(entry: Int, cls: Class<T>): T {
        findViewById<View>(entry).performClick()
        return follow(this, cls)
    }

    /**
     * The detail screen calls loadDataWithBaseURL only once its content has arrived, so the wait
     * ends when the shadow records that call.
     */
    private fun shownContent(detail: Activity): String {
        val web = shadowOf(detail.findViewById<WebView>(R.id.wv_main))
        idleUntil { web.lastLoadDataWithBaseURL != null }
        return web.lastLoadDataWithBaseURL.data
    }

    @Test
    fun guideAndFaqListTheirArticlesPageByPageAndOpenTheTappedOne() {
        val home = home()
        val guide = home.open(R.id.llGuid, GuidActivity::class.java)
        val list = guide.list(R.id.askRefreshlayout)
        // The first page holds 20 rows and scrolling to the end loads the next one: 20 + 2 = 22
        // rows in total, so row 21 is the last row of page two.
        idleUntil { list.rows() == 20 }
        assertEquals("如何提现", list.title(0))
        list.scrollToEnd()
        idleUntil { list.rows() == 22 }
        assertEquals("新手常见误区", list.title(21))
        // The tapped row opens a detail screen whose HTML repeats the row's subject as an h3
        // heading.
        list.tap(21)
        assertTrue(shownContent(follow(guide, DetailWebViewActivity::class.java)).contains("<h3>新手常见误区</h3>"))

        val faq = home.open(R.id.llProblem, CommonProblemActivity::class.java)
        val faqList = faq.list(R.id.problemRefreshlayout)
        // Here the FAQ list has 11 rows, all on its first page.
        idleUntil { faqList.rows() == 11 }
        assertEquals("接单复审是什么？", faqList.title(0))
        faqList.tap(0)
        assertTrue(shownContent(follow(faq, DetailWebViewActivity::class.java)).contains("<h3>接单复审是什么？</h3>"))
    }

    @Test
    fun guideAndFaqEndTheirLoadingWhenTheListCannotLoad() {
        // While networkDown is in effect no reply arrives, so each screen must show its
        // network-error toast and still end its refresh. ShadowToast.reset() stops the first
        // screen's toast from satisfying the second screen's wait.
        networkDown {
            for ((cls, list) in listOf(GuidActivity::class.java to R.id.askRefreshlayout, CommonProblemActivity::class.java to R.id.problemRefreshlayout)) {
                ShadowToast.reset()
                val screen = Robolectric.buildActivity(cls).setup().get()
                idleUntil { ShadowToast.getTextOfLatestToast() == "网络有问题" }
                val refresh = screen.findViewById<View>(list).findViewById<SmartRefreshLayout>(R.id.refreshView)
                idleUntil { !refresh.isRefreshing }
            }
        }
    }

    @Test
    fun everyoneAsksListsItsRowsPageByPage() {
        // Opened directly, with no login. The first page has 21 rows and 42 after the next page
        // loads. Tapping row 30 shows a toast reading "30".
        val asks = Robolectric.buildActivity(EveryoneAsksActivity::class.java).setup().get()
        val list = asks.list(R.id.askRefreshlayout)
        idleUntil { list.rows() == 21 }
        list.scrollToEnd()
        idleUntil { list.rows() == 42 }
        list.tap(30)
        assertEquals("30", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun taskHelpOpensItsExamplePage() {
        val flow = home().open(R.id.rlFlowTask, FlowTaskActivity::class.java)
        flow.findViewById<View>(R.id.title_right_txt).performClick()
        // The right title text starts the help page. The test waits for the started intent before
        // follow() consumes it.
        idleUntil { shadowOf(flow).peekNextStartedActivity() != null }
        val page = follow(flow, PublicWebViewActivity::class.java)
        val web = page.findViewById<WebView>(R.id.wv_main)
        val url = shadowOf(web).lastLoadedUrl
        // The URL must be the server's base URL plus the help path. It is then fetched with
        // URL.readText to check that the page exists and carries its heading text.
        assertEquals(ApiStubServer.shared().baseUrl() + "example/flowTaskHelp.html", url)
        assertTrue(URL(url).readText().contains("流量任务帮助"))
        // the progress bar follows the load and goes once the page is in
        val bar = page.findViewById<ProgressBar>(R.id.webProgressbar)
        // Robolectric's WebView loads nothing, so progress is pushed by hand through the shadow's
        // WebChromeClient. A value of 40 sets the bar to 40, and 100 hides it.
        shadowOf(web).webChromeClient.onProgressChanged(web, 40)
        assertEquals(40, bar.progress)
        shadowOf(web).webChromeClient.onProgressChanged(web, 100)
        assertFalse(bar.isShown)
        // a listener set on the title bar's left side gets its taps
        var tapped = false
        page.findViewById<TitleBarView>(R.id.titleViewEWeb).setTitleLeftListener(View.OnClickListener { tapped = true })
        page.findViewById<View>(R.id.title_left).performClick()
        assertTrue(tapped)
    }

    @Test
    fun introPagesOnToLogin() {
        // GuideActivity is built with an explicit Intent. Clicking the image of the second of its
        // 2 pages starts LoginActivity and finishes the intro.
        val intro = Robolectric.buildActivity(GuideActivity::class.java, Intent(RuntimeEnvironment.getApplication(), GuideActivity::class.java)).setup().get()
        val pager = intro.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(2, pager.adapter!!.count)
        pager.currentItem = 1
        intro.imgList[1].performClick()
        follow(intro, LoginActivity::class.java)
        assertTrue(intro.isFinishing)
    }
}
