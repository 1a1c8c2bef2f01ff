/*
 * Drives the demo screens through Robolectric: the tabs of DemoActivity (network buttons, images,
 * two refresh pages), the click screens, the picture picker and the permission helper. Helpers tap
 * a tab view in the TabLayout, take the single fragment of a type, fake a pull-down drag, and
 * scroll a list to its end. Replies come from the stub server on other threads, so results are
 * awaited by running the main looper with idleUntil or idleFor. The picker tests grant storage
 * permissions through the application's shadow and hand results back with receiveResult.
 */
package com.miritra.demo

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.request.Request
import com.github.ielse.imagewatcher.ImageWatcher
import com.miritra.AppTestRunner
import com.miritra.R
import com.miritra.base.permission.EPermissionActivity
import com.miritra.base.permission.EPermissionUtil
import com.miritra.follow
import com.miritra.freshStart
import com.miritra.idleFor
import com.miritra.idleUntil
import com.miritra.ui.login.RegisterActivity
import com.miritra.ui.login.SplashActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(AppTestRunner::class)
class DemoTest {
    /**
     * Each test starts from the stub server's seed with nobody logged in.
     */
    @Before
    fun setUp() = freshStart()

    /**
     * Compares toast counts rather than texts, because the same text can come twice in a row, as
     * with "成功:10" for the three network buttons.
     */
    private fun toastAfter(action: () -> Unit): String {
        val before = ShadowToast.shownToastCount()
        action()
        idleUntil { ShadowToast.shownToastCount() > before }
        return ShadowToast.getTextOfLatestToast()
    }

    /** DemoActivity on the tab at [tab], tapped as a user would. */
    private fun demoOn(tab: Int): DemoActivity {
        // setup() takes the activity through create, start and resume, so its tabs are laid out
        // and clickable.
        val demo = Robolectric.buildActivity(DemoActivity::class.java).setup().get()
        (demo.findViewById<TabLayout>(R.id.tabLayout).getChildAt(0) as ViewGroup).getChildAt(tab).performClick()
        // Confirms that the tap really moved the pager, so later checks look at the intended page.
        assertEquals(tab, demo.findViewById<ViewPager>(R.id.viewPager).currentItem)
        return demo
    }

    /**
     * single() throws if zero fragments, or more than one, of type T are added, so each page type
     * must be present exactly once.
     */
    private inline fun <reified T> DemoActivity.page() = supportFragmentManager.fragments.filterIsInstance<T>().single()

    /** A finger dragged down the list from its top, far enough to refresh. */
    private fun pull(layout: View) {
        // All five events share one down and event time, and all are at x = 100.
        val t = SystemClock.uptimeMillis()
        // The finger moves from y = 20 to y = 420, a 400 px drag in steps. The test relies on this
        // being far enough for a refresh.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 20f, MotionEvent.ACTION_MOVE to 80f,
                        MotionEvent.ACTION_MOVE to 250f, MotionEvent.ACTION_MOVE to 420f, MotionEvent.ACTION_UP to 420f)) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0))
        }
    }

    /** Scrolls the list to its end, once it is laid out, which asks for the next page. */
    private fun scrollToEnd(list: RecyclerView) {
        // Lets 200 ms of looper work run first, so the rows are laid out before the scroll.
        idleFor(200)
        // The 100000 px are far more than any page. The list stops at its last row, which triggers
        // the next-page request.
        list.scrollBy(0, 100000)
    }

    /**
     * The test opens tab 3 and then taps tab 0, so switching between pages is exercised and not
     * just the first page.
     */
    @Test
    fun switchesPages_networkRequestsAndRegisterLoadFromTheStandIn_bottomBarShowsItsItem() {
        val demo = demoOn(3)
        (demo.findViewById<TabLayout>(R.id.tabLayout).getChildAt(0) as ViewGroup).getChildAt(0).performClick()
        assertEquals(0, demo.findViewById<ViewPager>(R.id.viewPager).currentItem)
        // The fragment's view must exist once its tab is current.
        val v = demo.page<NetworkDemoFragment>().view!!
        for (id in listOf(R.id.btn1, R.id.btn2, R.id.btn3)) {
            assertEquals("成功:10", toastAfter { v.findViewById<View>(id).performClick() })
        }
        // The first register call succeeds. The second, with the same data, is expected to report
        // that the name is taken, because the stub server keeps the first registration until the
        // next freshStart.
        assertEquals("成功:注册成功", toastAfter { v.findViewById<View>(R.id.btn4).performClick() })
        assertEquals("成功:用户名已被注册", toastAfter { v.findViewById<View>(R.id.btn4).performClick() })
        val search = v.findViewById<EditText>(R.id.etSearch)
        search.setText("安卓")
        // Simulates the keyboard's search key. The page is expected to toast the text that was
        // typed.
        assertEquals("安卓", toastAfter { search.onEditorAction(EditorInfo.IME_ACTION_SEARCH) })
        val navigation = demo.findViewById<BottomNavigationView>(R.id.navigation)
        assertEquals("任务", toastAfter { navigation.findViewById<View>(R.id.navigation_task).performClick() })
    }

    @Test
    fun refreshPagesPullToRefreshAndLoadMore() {
        val demo = demoOn(2)
        val first = demo.page<RefreshFragment>()
        val rows = first.recyclerView.adapter!!
        idleUntil { rows.itemCount == 10 }
        // A refresh is expected to replace the rows, so after the pull there are 10 again and not
        // 20.
        assertEquals("refresh", toastAfter { pull(first.refreshLayout) })
        idleUntil { !first.refreshLayout.isRefreshing }
        assertEquals(10, rows.itemCount)
        // Loading more appends a second page of 10, giving 20.
        scrollToEnd(first.recyclerView)
        idleUntil { rows.itemCount == 20 && !first.refreshLayout.isLoading } // its end comes 10 ms after the rows
        // a reply that lands while the page's view is taken down, the page kept, still ends the refresh
        assertTrue(first.refreshLayout.autoRefresh())
        // detach removes the page's view but keeps the fragment, so the refresh reply arrives
        // while the view is gone.
        demo.supportFragmentManager.beginTransaction().detach(first).commitNow()
        // The refreshed first page (10 rows) replaces the 20 even while the page is detached.
        idleUntil { rows.itemCount == 10 }
        demo.supportFragmentManager.beginTransaction().attach(first).commitNow()
        idleUntil { !first.refreshLayout.isRefreshing }

        (demo.findViewById<TabLayout>(R.id.tabLayout).getChildAt(0) as ViewGroup).getChildAt(3).performClick()
        // RefreshFragment2 keeps its state (statusView, curPage) on a refresh layout of its own.
        val second = demo.page<RefreshFragment2>().refreshLayout
        val smart = second.findViewById<View>(R.id.refreshView)
        val list = second.findViewById<RecyclerView>(R.id.recyclerView)
        val status = second.statusView!!
        // its first reply is shown as a failed refresh, its second as an empty page, then the data
        idleUntil { status.findViewById<View>(R.id.ll_error).isShown }
        pull(smart)
        idleUntil { status.findViewById<View>(R.id.ll_empty).isShown }
        pull(smart)
        idleUntil { list.adapter!!.itemCount == 10 }
        // curPage is one more than the pages shown: 2 after the first page of 10, and 3 after
        // load-more brings 20.
        assertEquals(2, second.curPage)
        scrollToEnd(list)
        idleUntil { list.adapter!!.itemCount == 20 }
        assertEquals(3, second.curPage)
    }

    @Test
    fun imagePageShowsItsPicturesAndOpensThemFullScreen() {
        val demo = demoOn(1)
        val images = demo.page<ImageDemoFragment>()
        val views = listOf(images.img1, images.img2, images.img3, images.img4, images.img5, images.img6)
        // Glide keeps each view's Request as its tag. as? gives null for any other tag, so the
        // wait goes on until all six requests are complete.
        idleUntil { views.all { (it.tag as? Request)?.isComplete == true } }
        val content = demo.findViewById<ViewGroup>(android.R.id.content)
        // The full-screen ImageWatcher is taken to be the last child added to the content view.
        fun watcher() = content.getChildAt(content.childCount - 1) as ImageWatcher
        // Checks that the viewer holds all six pictures, waits until at least one of its pages has
        // a drawable, and returns the page index shown.
        fun shownAt(): Int {
            val pager = watcher().getChildAt(0) as ViewPager
            assertEquals(6, pager.adapter!!.count)
            idleUntil { (0 until pager.childCount).any { ((pager.getChildAt(it) as ViewGroup).getChildAt(0) as ImageView).drawable != null } }
            return pager.currentItem
        }
        images.img2.performClick()
        // img2 opens at index 0 and img3 at index 1, so the viewer's pictures start at img2.
        assertEquals(0, shownAt())
        // Removes the first viewer so that watcher() finds the one the next click adds.
        content.removeView(watcher())
        images.img3.performClick()
        assertEquals(1, shownAt())
        // img1 opens the picture screen instead of the viewer.
        images.img1.performClick()
        assertEquals(DemoPictureActivity::class.java.name, shadowOf(demo).nextStartedActivity.component!!.className)
        // A long press on img5 starts SplashActivity.
        images.img5.performLongClick()
        assertEquals(SplashActivity::class.java.name, shadowOf(demo).nextStartedActivity.component!!.className)
    }

    @Test
    fun clickScreenShowsEachButtonsToast_registerRowOpensRegister() {
        val clicks = Robolectric.buildActivity(DemoClickActivity::class.java).setup().get()
        val ids = listOf(R.id.tvLogin1, R.id.tvLogin2, R.id.tvLogin3, R.id.tvLogin4, R.id.tvLogin5, R.id.tvLogin6)
        // Button i (0-based) is expected to toast "登陆" followed by i + 1, so the first gives "登陆1"
        // and the last gives "登陆6".
        ids.forEachIndexed { i, id -> assertEquals("登陆${i + 1}", toastAfter { clicks.findViewById<View>(id).performClick() }) }

        // The name is written out in full because android.app.Activity is imported under the same
        // short name.
        val links = Robolectric.buildActivity(com.miritra.demo.Activity::class.java).setup().get()
        links.findViewById<View>(R.id.llRegister).performClick()
        // follow asserts that the next started activity is RegisterActivity and launches it.
        follow(links, RegisterActivity::class.java)
    }

    /**
     * Writes a 4×4 PNG to the app's cache directory and returns that file, for use as a picked
     * picture.
     */
    private fun png(name: String) = File(RuntimeEnvironment.getApplication().cacheDir, "$name.png").apply {
        outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun pictureScreenListsPicturesPickedSeveralFromTheGalleryAndFromTheCamera() {
        val app = RuntimeEnvironment.getApplication()
        // With storage access granted up front, each pick goes straight to the picker.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val screen = Robolectric.buildActivity(DemoPictureActivity::class.java).setup().get()
        val paths = screen.findViewById<TextView>(R.id.tvPhths)
        // Clicks the button, expects a started-for-result request with code 188, and answers
        // RESULT_OK with the intent that result builds, or with no data when it returns null.
        fun pick(button: Int, result: (Intent) -> Intent?) {
            screen.findViewById<View>(button).performClick()
            val request = shadowOf(screen).nextStartedActivityForResult
            assertEquals(188, request.requestCode)
            shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, result(request.intent))
        }
        val (a, b, c) = listOf(png("a"), png("b"), png("c"))
        pick(R.id.img1) { // a pick of at most two: the third picture is left out
            assertTrue(it.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
            Intent().apply { clipData = ClipData.newRawUri("", Uri.fromFile(a)).apply { addItem(ClipData.Item(Uri.fromFile(b))); addItem(ClipData.Item(Uri.fromFile(c))) } }
        }
        // Each path is followed by a newline, and only the first two of the three are listed.
        assertEquals("${a.path}\n${b.path}\n", paths.text.toString())
        // A single pick comes as plain data rather than clipData, and it replaces the earlier
        // list.
        pick(R.id.img2) { Intent().setData(Uri.fromFile(c)) }
        assertEquals("${c.path}\n", paths.text.toString())
        // the camera writes the photo to the gallery entry it was given and answers without data
        pick(R.id.img3) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, it.action)
            // The app's own output URI is given a's bytes, as if the camera had written there.
            shadowOf(app.contentResolver).registerInputStream(it.getParcelableExtra(MediaStore.EXTRA_OUTPUT), a.inputStream())
            null
        }
        // trim drops the trailing newline, leaving one path.
        val photo = File(paths.text.toString().trim())
        // The listed file is not the last picked picture, so the list changed to the photo.
        assertTrue(photo != c)
        // The photo file holds exactly a's bytes, the ones given to the camera's output URI.
        assertArrayEquals(a.readBytes(), photo.readBytes())
    }

    @Test
    fun aPermissionAskedAgainAfterAVisitToTheSettingsWaitsForTheAnswer() {
        val demo = Robolectric.buildActivity(DemoActivity::class.java).setup().get()
        // requsetPermission starts EPermissionActivity, which is then built from that very intent.
        fun ask() = EPermissionUtil.requsetPermission(demo, null, demo.EPERMISSION_REQUEST, Manifest.permission.CAMERA)
                .let { Robolectric.buildActivity(EPermissionActivity::class.java, shadowOf(demo).nextStartedActivity).setup() }
        val first = ask()
        // Answers the activity's own request code with a denial.
        first.get().onRequestPermissionsResult(EPermissionActivity.APP_PERMISSSION_RC, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick() // 设置
        // Runs the work posted by the dialog click, which leads to the settings.
        shadowOf(Looper.getMainLooper()).idle()
        // pause then resume stands for coming back from the settings.
        first.pause().resume() // back from the settings, still without the permission
        assertTrue(first.get().isFinishing)
        // A denial that lasts past the settings visit finishes with EPERMISSION_DENIDE.
        assertEquals(EPermissionActivity.EPERMISSION_DENIDE, shadowOf(first.get()).resultCode)
        // A new request afterwards stays open, waiting for an answer, instead of finishing at
        // once.
        assertFalse(ask().get().isFinishing)
    }

    @Test
    fun picturesArePickedOnlyWithStorageAccessAndAConfirmedPick() {
        val screen = Robolectric.buildActivity(DemoPictureActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.img2).performClick()
        // generateSequence keeps taking started-for-result intents until there are none left, and
        // none of them may be the picker's 188.
        assertTrue(generateSequence { shadowOf(screen).nextStartedActivityForResult }.none { it.requestCode == 188 })
        // Instead of the picker, the screen asks for read access to storage.
        assertTrue(shadowOf(screen).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE))
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        screen.findViewById<View>(R.id.img2).performClick()
        // A cancelled pick that still carries data is expected to add nothing to the list.
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, Intent().setData(Uri.fromFile(png("d"))))
        assertEquals("", screen.findViewById<TextView>(R.id.tvPhths).text.toString())
    }
}
