/*
 * Tests how RequestCallback and RequestBaseCallback turn replies into a success or a failure
 * report. A JDK HttpServer on a loopback port answers by path with a chosen HTTP status and
 * envelope code. retrofit builds the app's Retrofit for that URL. outcome runs the call through
 * NetworkScheduler with a callback that reports one string, runs the main looper until the report
 * arrives, and checks that the loading dialog is closed. A port with nothing listening gives a
 * network failure, and the "slow" path with a 300 ms read timeout gives a timeout.
 */
package com.miritra.base.network

import android.app.Activity
import com.miritra.AppTestRunner
import com.miritra.api.CommonApi
import com.miritra.api.DemoApi
import com.miritra.base.network.basebean.RequestBaseCallback
import com.miritra.base.network.databean.RequestCallback
import com.miritra.bean.ConfigsData
import com.miritra.bean.WanAndroidBaseData
import com.miritra.event.LoginOutEvent
import com.miritra.freshStart
import com.miritra.idleUntil
import com.sun.net.httpserver.HttpServer
import com.zyr.apiclient.network.NetworkScheduler
import io.reactivex.Observable
import io.reactivex.Observer
import okhttp3.OkHttpClient
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import retrofit2.Retrofit
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** Counts the logout events posted while registered. */
class LogoutCounter {
    /**
     * Number of LoginOutEvent posts received; it only grows while the counter is registered on a
     * bus.
     */
    var count = 0

    /**
     * With no thread mode given, EventBus calls this on the thread that posts the event.
     */
    @Subscribe
    fun on(event: LoginOutEvent) {
        count++
    }
}

/**
 * JUnit makes a new instance for each test method, so each test gets its own server on a fresh
 * port and its own activity.
 */
@RunWith(AppTestRunner::class)
class RequestCallbackTest {
    /**
     * The plain activity that both callbacks are built with, made anew in setUp.
     */
    private lateinit var activity: Activity

    /**
     * Answers "/<http status>/<statusCode>/…": HTTP 200 with the envelope {statusCode, msg}, any other
     * status with an error body {status, message}, or an HTML page for "/<http status>/html/"; "/slow/…"
     * answers only after 2 s.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        // A pool lets a sleeping "/slow/" exchange run beside the others instead of holding the
        // server's single dispatcher thread.
        executor = Executors.newCachedThreadPool()
        createContext("/") { ex ->
            val seg = ex.requestURI.path.split("/")
            // seg[0] is empty because the path starts with "/". So "/404/x" gives ["", "404",
            // "x"], and the API's own path after the chosen segments is ignored.
            if (seg[1] == "slow") Thread.sleep(2000)
            // Anything that is not a number, such as "slow", counts as HTTP 200.
            val http = seg[1].toIntOrNull() ?: 200
            // For example, "/200/300/…" gives {"statusCode":"300","msg":"msg 300"}, and "/403/…"
            // gives {"status":"403","message":"body 403"}.
            val body = if (http == 200) """{"statusCode":"${seg[2]}","msg":"msg ${seg[2]}"}"""
                       else if (seg[2] == "html") "<html><body>$http</body></html>"
                       else """{"status":"$http","message":"body $http"}"""
            val bytes = body.toByteArray()
            ex.responseHeaders.set("Content-Type", if (seg[2] == "html") "text/html" else "application/json")
            // The length is the UTF-8 byte count, not the character count, so it matches what is
            // written next.
            ex.sendResponseHeaders(http, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        start()
    }

    private fun url(path: String) = "http://127.0.0.1:${server.address.port}/$path/"

    /** A port with nothing listening. */
    private val closedUrl = "http://127.0.0.1:${ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }}/"

    @Before
    fun setUp() {
        freshStart()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * stop(0) closes the server at once, without waiting for exchanges that are still running,
     * such as a sleeping "/slow/" one.
     */
    @After
    fun tearDown() = server.stop(0)

    /** The app's Retrofit for [url] (a short read timeout for "slow"). */
    private fun retrofit(url: String): Retrofit {
        // creatRetrofit sends the call to miritra.demoHost when it is set (the stand-in), so it is lifted meanwhile
        val demoHost = System.clearProperty("miritra.demoHost")
        val retrofit = try {
            ApiClient.instance.creatRetrofit(url)
        } finally {
            // The property is put back even if creatRetrofit throws, so later tests still reach
            // the stub server.
            demoHost?.let { System.setProperty("miritra.demoHost", it) }
        }
        if (!url.contains("/slow/")) return retrofit
        // The 300 ms read timeout runs out long before the handler's 2 s sleep ends, so the call
        // fails with a timeout that the tests expect as 408.
        val client = (retrofit.callFactory() as OkHttpClient).newBuilder().readTimeout(300, TimeUnit.MILLISECONDS).build()
        // newBuilder keeps the base URL and converters and swaps only the HTTP client.
        return retrofit.newBuilder().client(client).build()
    }

    /** Runs the call as the app does and gives what the callback got: "success" or "<statusCode> <msg>". */
    private fun <T> outcome(call: Observable<T>, callback: ((String) -> Unit) -> Observer<T>): String {
        // Stays null until the callback reports. idleUntil polls it while running the main looper
        // and fails the test after 8 s.
        var got: String? = null
        // Uses the same scheduler transformer as the app's own calls.
        call.compose(NetworkScheduler.compose()).subscribe(callback { got = it })
        idleUntil { got != null }
        // getLatestDialog is null if no dialog was ever shown, so this also requires that the
        // callback opened one.
        assertFalse("the loading dialog is closed", ShadowDialog.getLatestDialog().isShowing)
        // This is non-null here, because idleUntil only returns once got is set.
        return got!!
    }

    /**
     * The "k" key is arbitrary; the handler looks only at the segments that come from the base
     * URL.
     */
    private fun viaRequestCallback(url: String) = outcome(retrofit(url).create(CommonApi::class.java).getConfigs("k")) { report ->
        object : RequestCallback<ConfigsData>(activity) {
            override fun success(data: ConfigsData?) = report("success")
            override fun failure(statusCode: String?, msg: String?) = report("$statusCode $msg")
        }
    }

    private fun viaRequestBaseCallback(url: String) = outcome(retrofit(url).create(DemoApi::class.java).getWanAndroidBaseData()) { report ->
        object : RequestBaseCallback<WanAndroidBaseData>(activity) {
            override fun success(data: WanAndroidBaseData) = report("success")
            override fun failure(statusCode: String?, msg: String?) = report("$statusCode $msg")
        }
    }

    /**
     * RequestCallback ignores response bodies. 404, 500 and 502 get their own fixed messages, any
     * other HTTP error gets the unknown-error text, a refused connection is 499 and a timeout is
     * 408.
     */
    @Test
    fun requestCallbackGivesItsOwnMessagesForHttpAndNetworkErrors() {
        assertEquals("404 资源不存在", viaRequestCallback(url("404")))
        assertEquals("500 服务器繁忙", viaRequestCallback(url("500")))
        assertEquals("502 服务器繁忙", viaRequestCallback(url("502")))
        assertEquals("403 本地未知错误", viaRequestCallback(url("403")))
        // A freshly closed port refuses the connection, which is reported as 499.
        assertEquals("499 网络有问题", viaRequestCallback(closedUrl))
        assertEquals("408 请求超时", viaRequestCallback(url("slow")))
    }

    /**
     * For HTTP 200, RequestBaseCallback reads the envelope: statusCode "200" is success, and any
     * other code fails with the envelope's msg. Code 84512 also posts one logout.
     */
    @Test
    fun requestBaseCallbackFollowsTheEnvelopeAndReadsOtherHttpErrorsFromTheBody() {
        // freshStart replaced the default bus, so only posts made in this test reach the counter.
        val logouts = LogoutCounter()
        EventBus.getDefault().register(logouts)
        try {
            assertEquals("success", viaRequestBaseCallback(url("200/200")))
            assertEquals("300 msg 300", viaRequestBaseCallback(url("200/300")))
            // A failing envelope code other than 84512 posts no logout.
            assertEquals(0, logouts.count)
            assertEquals("84512 msg 84512", viaRequestBaseCallback(url("200/84512")))
            assertEquals(1, logouts.count)
        } finally {
            // Unregistered in finally, so a failed assertion does not leave the counter
            // subscribed.
            EventBus.getDefault().unregister(logouts)
        }
        assertEquals("404 资源不存在", viaRequestBaseCallback(url("404")))
        assertEquals("500 服务器繁忙", viaRequestBaseCallback(url("500")))
        assertEquals("502 服务器繁忙", viaRequestBaseCallback(url("502")))
        // Unlike RequestCallback, an HTTP error with a JSON body takes its message from the body's
        // "message" field.
        assertEquals("403 body 403", viaRequestBaseCallback(url("403")))
        // An HTML body cannot be read as JSON, so the unknown-error text is used.
        assertEquals("401 本地未知错误", viaRequestBaseCallback(url("401/html")))
        assertEquals("499 网络有问题", viaRequestBaseCallback(closedUrl))
        assertEquals("408 请求超时", viaRequestBaseCallback(url("slow")))
    }
}
