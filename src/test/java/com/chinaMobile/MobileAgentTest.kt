/*
 * Robolectric tests that drive MobileAgent through activity lifecycles, direct onEvent calls and a
 * request callback, then check what CollectorStub received and how many rows stay in the SDK's
 * SQLite tables. Each test starts in newProcess, which resets the statics and sets upload options
 * before the lazily created Application runs init. The SDK stores and uploads on its own threads,
 * so drain comes after each action; an assertion made before it could see old counts.
 */
package com.chinaMobile

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import com.miritra.AppTestRunner
import com.miritra.base.network.databean.RequestCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowNetworkInfo
import stubserver.CollectorStub
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The analytics SDK as App starts it (App.onCreate → MobileAgent.init), uploading to the collector
 * stand-in. The application is created lazily, after @Before has put the SDK's statics back as a
 * new process has them (they outlive each test's Application).
 */
@RunWith(AppTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class MobileAgentTest {
    private val collector = CollectorStub.shared()
    private lateinit var app: Application

    @Before
    fun newProcess() {
        // Lets work queued by the previous test finish before the fields it would use are cleared
        // below.
        drain()
        MobileAgent.isInit = false
        MobileAgent.sessionID = null
        MobileAgent.spDataUtil = null
        MobileAgent.mDataBaseUtil = null
        // These private singletons are cleared by reflection so that init builds fresh ones.
        setStatic(DataBaseUtil::class.java, "instance")
        setStatic(SQLiteOpenHelper::class.java, "helper")
        setStatic(SpDataUtil::class.java, "spDataUtil")
        setStatic(SpDataUtil::class.java, "firstInstallDate")
        (CheckUtil::class.java.getDeclaredField("timeTemp").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // With a limit of one, a single stored row is enough to start an upload; the batch test
        // raises it.
        MobileConfig.setBatchLimit(1)
        MobileConfig.setUploadOnlyInWifi(false)
        collector.setFailing(false)
        collector.clear()
        // Because of LazyApplication, this call creates the Application now, after the reset, and
        // its onCreate must have run init.
        app = RuntimeEnvironment.getApplication()
        assertTrue(MobileAgent.isInit)
    }

    private fun setStatic(cls: Class<*>, name: String) =
            cls.getDeclaredField(name).apply { isAccessible = true }.set(null, null)

    /** Waits until the SDK's two worker threads have run what is queued (tasks queue more tasks). */
    private fun drain() = repeat(4) {
        // Each round queues a marker task on each worker thread and waits up to ten seconds for
        // it. Four rounds reach tasks queued by earlier tasks. The result of await is ignored, so
        // a timeout only shows up as a failed assertion later.
        for (run in listOf<(ThreadUtils.SafeRunnable) -> Unit>(ThreadUtils::executeThread, ThreadUtils::executeSendThread)) {
            val done = CountDownLatch(1)
            run(object : ThreadUtils.SafeRunnable() {
                override fun runSub() = done.countDown()
            })
            done.await(10, TimeUnit.SECONDS)
        }
    }

    /**
     * The default where clause "1" is always true, so the count covers the whole table.
     */
    private fun rows(table: String, where: String = "1") =
            SQLiteOpenHelper.instance(app).readableDatabase.rawQuery("select count(*) from $table where $where", null)
                    .use { it.moveToFirst(); it.getInt(0) }

    /**
     * Joins every posteventlog body, so contains matches any upload; it is empty when none
     * arrived.
     */
    private fun events() = collector.received("posteventlog").joinToString()

    /** The app was [seconds] in the background: the SDK's clock is the real one, so the pause time it stored is moved back. */
    private fun away(seconds: Long) = app.getSharedPreferences("mm_sdk_config", 0).edit()
            .putLong(MobileAgent.KEY_SESSION_TIME, System.currentTimeMillis() - seconds * 1000).commit()

    @Test
    fun eventAndSessionReachTheCollectorThenTheRowsAreCleared_aFailedUploadKeepsThem() {
        val page = Robolectric.buildActivity(Activity::class.java).setup()
        MobileAgent.onEvent(page.get(), "buy", "下单")
        // The pause stores the session time; moving it 31 s back makes the resume start a new
        // session and close the old one, kept as ended.
        page.pause()
        drain()
        val ended = MobileAgent.sessionID
        away(31)
        page.resume()
        MobileAgent.manualUploadLog(app)
        drain()
        assertTrue(events().contains("buy|%E4%B8%8B%E5%8D%95|1|"))
        assertEquals(1, collector.received("postsyslog").size)
        assertTrue(collector.received("postsessionlog").single().contains("\"endTime\""))
        assertTrue(collector.received("postsessionlog").single().contains("\"sid\":\"$ended\""))
        // Uploaded event and system rows are deleted, as is the ended session's stay row; the new
        // session keeps its one row.
        assertEquals(0, rows("eventtable") + rows("systable"))
        assertEquals(0, rows("sidstaylengthtable", "session_id = '$ended'"))
        assertEquals(1, rows("sidstaylengthtable", "session_id = '${MobileAgent.sessionID}'"))

        // While the collector fails, the event stays stored with state 0; a later manual upload
        // sends it and empties the table.
        collector.setFailing(true)
        MobileAgent.onEvent(app, "pay", "付款")
        drain()
        assertEquals(1, rows("eventtable", "state = 0"))
        collector.setFailing(false)
        MobileAgent.manualUploadLog(app)
        drain()
        assertTrue(events().contains("pay|"))
        assertEquals(0, rows("eventtable"))
    }

    @Test
    fun unexpectedRequestErrorsAreRecordedAsEvents_networkErrorsAreNot() {
        val codes = mutableListOf<String?>()
        // Both errors must reach failure, but only the one that is not a network error is expected
        // as an event.
        val callback = object : RequestCallback<Any>(app) {
            override fun success(data: Any?) {}
            override fun failure(statusCode: String?, msg: String?) {
                codes.add(statusCode)
            }
        }
        callback.onError(java.net.ConnectException("refused"))
        callback.onError(IllegalStateException("bad body"))
        drain()
        assertEquals(2, codes.size)
        assertTrue(events().contains("UNEXPECTED_ERROR.Exception1%3A|bad+body|"))
        assertTrue(!events().contains("refused"))
    }

    @Test
    fun batchLimitHoldsRowsUntilReached_andIsClampedToOne() {
        // After e1 there are two rows (e1 and the session's stay row), under the limit of 3, so
        // nothing is posted; e2 makes three.
        MobileAgent.setBatchLimitValue(app, 3)
        MobileAgent.onEvent(app, "e1", "e1")
        drain()
        assertEquals("", events())
        // the running session's stay row counts too: 2 events + 1 row reach the limit
        MobileAgent.onEvent(app, "e2", "e2")
        drain()
        assertTrue(events().contains("e1|e1|") && events().contains("e2|e2|"))
        MobileAgent.onEvent(app, "e3", "e3")
        drain()
        assertEquals(1, rows("eventtable"))
        // A limit of 0 acts as 1, so the waiting e3 row is sent right away.
        MobileAgent.setBatchLimitValue(app, 0)
        drain()
        assertEquals(0, rows("eventtable"))
        assertTrue(events().contains("e3|e3|"))
    }

    @Test
    fun onlyOnWifiKeepsRowsOnMobileDataAndSendsThemWhenWifiComes() {
        MobileAgent.setOnlyWIFIUploadEnabled(true)
        MobileAgent.onEvent(app, "wifi", "wifi")
        drain()
        assertEquals(1, rows("eventtable"))
        assertEquals("", events())
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // Reports a connected Wi-Fi network and broadcasts the change; idling the main looper runs
        // the receiver, and drain runs what it queued.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
        drain()
        assertEquals(0, rows("eventtable"))
        assertTrue(events().contains("wifi|wifi|"))
    }

    @Test
    fun anOldUploadListNameOfNoKnownKindIsDroppedAndTheMoveEnds() {
        val list = HanlderOldData.getUploadListSharePreferences(app, "mad")
        // One list entry whose name is of no known kind; the move must drop it and end, not loop.
        list.edit().putString("uploadList", "notes.txt|").commit()
        // A daemon thread, so a move that never ends fails the assertion without keeping the JVM
        // alive.
        val move = Thread(HanlderOldData.startRemoveData(app)).apply { isDaemon = true; start() }
        move.join(10_000)
        assertTrue(!move.isAlive)
        assertEquals("", list.getString("uploadList", null))
    }

    @Test
    fun theTimerPointAndAnOrderNumberTakenTogetherBothFinish() {
        drain()
        val sp = MobileAgent.spDataUtil
        MobileConfig.setTimerDuration(60)
        try {
            val timer = Thread { sp.getFirstTimerPoint() }.apply { isDaemon = true }
            // stands for a thread inside getLastId or setTimerPoint: it holds the instance's monitor when the timer asks
            val numbering = Thread {
                synchronized(sp) {
                    timer.start()
                    while (timer.state != Thread.State.BLOCKED && timer.isAlive) Thread.yield()
                    sp.getLastId(DataBaseUtil.TYPE_EVENT_LOG)
                }
            }.apply { isDaemon = true; start() }
            numbering.join(10_000)
            timer.join(10_000)
            assertTrue(!numbering.isAlive && !timer.isAlive)
        } finally {
            // Resets the timer duration so later tests do not inherit it.
            MobileConfig.setTimerDuration(0)
        }
    }

    @Test
    fun aPauseShorterThanTheSessionIntervalKeepsTheSession_aLongerOneStartsANewOne() {
        val page = Robolectric.buildActivity(Activity::class.java).setup()
        val first = MobileAgent.sessionID
        page.pause()
        away(29)
        page.resume()
        assertEquals(first, MobileAgent.sessionID)
        page.pause()
        away(31)
        page.resume()
        assertNotEquals(first, MobileAgent.sessionID)
    }
}
