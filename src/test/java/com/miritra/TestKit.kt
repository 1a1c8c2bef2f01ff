package com.miritra

import android.app.Activity
import android.os.Looper
import butterknife.internal.DebouncingOnClickListener
import com.miritra.api.LoginApi
import com.miritra.base.expand.encodeMd5
import com.miritra.base.network.ApiClient
import com.miritra.util.DialogUtils
import com.miritra.util.UserInfoHelp
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubserver.ApiStubServer
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration

/** Runs the main looper (and the clock) until [done] holds; replies from the stand-in arrive on other threads. */
fun idleUntil(timeoutMs: Long = 8000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (done()) return
        Thread.sleep(10)
    }
    fail("timed out waiting")
}

/** Runs the main looper for [ms] of real time, so that replies that are under way arrive. */
fun idleFor(ms: Long) {
    val end = System.currentTimeMillis() + ms
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }
}

/**
 * Runs the main looper until the stand-in has had no request under way for 100 ms (10 s at most), so
 * that no reply of this test lands on the next test's looper before its app is made. AppTestRunner
 * calls it after each test.
 */
fun letRepliesLand() {
    val start = System.currentTimeMillis()
    while (System.currentTimeMillis() - start < 10000) {
        shadowOf(Looper.getMainLooper()).idle()
        if (minOf(ApiStubServer.shared().quietMillis(), System.currentTimeMillis() - start) >= 100) return
        Thread.sleep(10)
    }
}

/** The seeded user of the API stand-in (stubs/server/resources/stub-seed.json). */
const val SEED_MOBILE = "13800000000"
const val SEED_PASSWORD = "abc12345"

/**
 * Back to the stand-in's seed with nobody logged in; each test starts here. Butter Knife's click
 * debounce is one static flag that a test ending right after a click leaves off, so it is turned on;
 * the event bus and the loading dialog that DialogUtils keeps start anew.
 */
fun freshStart() {
    ApiStubServer.shared().reset()
    UserInfoHelp.cleanUserData()
    DebouncingOnClickListener::class.java.getDeclaredField("enabled").apply { isAccessible = true }.setBoolean(null, true)
    // screens of earlier tests stay alive in the JVM: a new default bus keeps their subscriptions out of this test
    EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    DialogUtils::class.java.getDeclaredField("dialog").apply { isAccessible = true }.set(null, null)
}

/** Logs in the way LoginActivity's success handler saves the session, for tests of screens behind the log-in. */
fun logIn(mobile: String = SEED_MOBILE, password: String = SEED_PASSWORD) {
    val user = ApiClient.instance.retrofit.create(LoginApi::class.java).login(mobile, encodeMd5(password)!!).blockingFirst().data!!
    ApiClient.instance.setSid(user.sid!!)
    UserInfoHelp.sid = user.sid
    UserInfoHelp.userMobile = mobile
    UserInfoHelp.userPassword = password
    UserInfoHelp.userInfo = user.appUserView!!
}

/** The activity that [from] started last, launched as the app would. */
fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(cls.name, intent?.component?.className)
    return Robolectric.buildActivity(cls, intent).setup().get()
}

/** A field of the stand-in's in-memory data, for a change that no app call makes (its classes are of the stand-in's own class loader). */
fun standInData(field: String): Any {
    val store = ApiStubServer::class.java.getDeclaredField("store").apply { isAccessible = true }.get(ApiStubServer.shared())
    return store.javaClass.getDeclaredField(field).apply { isAccessible = true }.get(store)
}

/** Sets [property] of the stand-in's taobao account whose JSON holds [match], a change that no app call makes. */
fun setStandInAccount(match: String, property: String, value: Any) {
    val account = (standInData("taobaoAccounts") as List<*>).single { it.toString().contains(match) }!!
    val type = if (value is Number) Number::class.java else String::class.java
    account.javaClass.getMethod("addProperty", String::class.java, type).invoke(account, property, value)
}

/** Runs [block] with the app's API pointed at a closed loopback port, as when the network is down. */
fun networkDown(block: () -> Unit) {
    val api = ApiClient.instance.retrofit
    val closedUrl = "http://127.0.0.1:${ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }}/"
    ApiClient.instance.retrofit = api.newBuilder().baseUrl(closedUrl).build()
    try {
        block()
    } finally {
        ApiClient.instance.retrofit = api
    }
}
