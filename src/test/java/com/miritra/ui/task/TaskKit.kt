/*
 * Helpers shared by several UI tests. A test typically opens a tab with homeTab and taps a grid
 * tile with tile, which follows to a list and waits for it to load. It picks a row with row, or
 * indexOfNo plus row, then follows to a detail screen that withBean waits for. The screen is
 * driven with pick and clickForToast, and returnResult hands its result back to the list.
 * claimFlow and claimPay set up state straight through OrderApi with account 31001, without using
 * the UI.
 */
package com.miritra.ui.task

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.RecyclerView
import android.util.Base64
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.github.ielse.imagewatcher.ImageWatcher
import com.miritra.*
import com.miritra.api.OrderApi
import com.miritra.base.network.ApiClient
import com.miritra.ui.HomeActivity
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

// Helpers of the task, complaint and notice tab tests.
val orderApi: OrderApi get() = ApiClient.instance.retrofit.create(OrderApi::class.java)

/** HomeActivity on the tab [navId], after the start-up pop-ups. */
fun homeTab(navId: Int): HomeActivity {
    // The waits are fixed 800 ms spans, not conditions, so anything that takes longer after
    // start-up or after the tab switch is not waited for.
    val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    idleFor(800)
    home.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = navId
    idleFor(800)
    return home
}

/** Taps tile [tile] of the task tab grid [grid] and follows to the list [cls], loaded. */
fun <T : Activity> tile(home: Activity, grid: Int, tile: Int, cls: Class<T>): T {
    // Uses row(), so tile counts grid items without any header rows the adapter might add.
    row(home.findViewById<RecyclerView>(grid), tile).performClick()
    // loaded waits for a non-empty list, so the target list needs at least one row.
    return follow(home, cls).also { loaded(it.window.decorView) }
}

/**
 * The detail id travels as the "id" extra, and withBean holds the return until the screen has its
 * detail.
 */
fun <T : Activity> open(cls: Class<T>, id: String): T =
        Robolectric.buildActivity(cls, Intent(getApplication(), cls).putExtra("id", id)).setup().get().withBean()

/** Waits until the screen holds its detail (`bean`) from the stand-in. */
fun <T : Activity> T.withBean() = also { idleUntil { javaClass.getMethod("getBean").invoke(this) != null } }

fun toast(): String? = ShadowToast.getTextOfLatestToast()
fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
fun Activity.shown(id: Int) = findViewById<View>(id).isShown
fun Activity.click(id: Int) = findViewById<View>(id).performClick()
fun Activity.type(id: Int, s: String) = findViewById<EditText>(id).setText(s)
/**
 * Reads the tv_info text inside a compound item view such as itemTaskType.
 */
fun Activity.info(id: Int) = findViewById<View>(id).findViewById<TextView>(R.id.tv_info).text.toString()

/** Taps [id] and waits for the toast it brings. */
fun clickForToast(a: Activity, id: Int): String? {
    // Clearing first makes toast() null until the tap brings a new toast, so an older one cannot
    // end the wait.
    ShadowToast.reset()
    a.click(id)
    idleUntil { toast() != null }
    return toast()
}

/**
 * Feeds the child's result code and data to the parent's onActivityResult, matched by the intent
 * that started the child.
 */
fun returnResult(parent: Activity, child: Activity) =
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)

/** Whether the ImageWatcher stand-in shows a picture over [a]. */
fun watcherShown(a: Activity) = a.findViewById<android.view.ViewGroup>(android.R.id.content)
        .let { c -> (0 until c.childCount).any { c.getChildAt(it) is ImageWatcher && c.getChildAt(it).isShown } }

/**
 * Items are typed as star projections, so callers cast items or read them reflectively.
 */
fun rows(root: View) = root.findViewById<RecyclerView>(R.id.recyclerView).adapter as BaseQuickAdapter<*, *>
fun rows(a: Activity) = rows(a.window.decorView)
fun loaded(root: View) = idleUntil { rows(root).data.isNotEmpty() }

/** The laid-out row of data item [pos] (headers skipped). */
fun row(rv: RecyclerView, pos: Int): View {
    val a = rv.adapter as BaseQuickAdapter<*, *>
    // The offset skips header rows: itemCount 13 with 12 data items gives one header, so pos 0
    // maps to adapter position 1; with no data the offset is 0.
    val p = pos + if (a.data.isEmpty()) 0 else a.itemCount - a.data.size
    rv.scrollToPosition(p)
    // A fixed 100 ms lets the scroll lay out; the !! throws if the row is still not bound.
    idleFor(100)
    return rv.findViewHolderForAdapterPosition(p)!!.itemView
}
fun row(a: Activity, pos: Int) = row(a.findViewById<RecyclerView>(R.id.recyclerView), pos)
fun rowText(a: Activity, pos: Int, id: Int = R.id.tvTaskStatus) = row(a, pos).findViewById<TextView>(id).text.toString()

/**
 * Reads getNo, or else getSubNo, reflectively, so list items of different bean classes can be
 * matched. A missing method or a null result is skipped, and o!! throws on a null item.
 */
private fun no(o: Any?) = listOf("getNo", "getSubNo").mapNotNull { o!!.javaClass.methods.find { m -> m.name == it }?.invoke(o) }.firstOrNull()
/**
 * -1 when no row carries that number.
 */
fun indexOfNo(root: View, no: String) = rows(root).data.indexOfFirst { no(it) == no }
fun indexOfNo(a: Activity, no: String) = indexOfNo(a.window.decorView, no)

fun search(a: Activity, no: String) {
    // Scrolls back to position 0 before the search field is used.
    a.findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
    idleFor(100)
    // Sends IME_ACTION_DONE as the keyboard's done key would, and the search is triggered by that
    // editor action.
    a.findViewById<EditText>(R.id.etSearch).apply { setText(no) }.onEditorAction(EditorInfo.IME_ACTION_DONE)
    // Waits until every row carries the number; an empty result also satisfies all().
    idleUntil { rows(a).data.all { no(it) == no } }
}

/** Answers the cancel-reason dialog. */
fun answerEditDialog(text: String) {
    // The reason dialog must be the latest dialog shown; an empty text exercises the
    // missing-reason check.
    val d = ShadowDialog.getLatestDialog()
    d.findViewById<EditText>(R.id.public_dialog_content).setText(text)
    d.findViewById<View>(R.id.public_dialog_true).performClick()
}

/** A small PNG file, or a text file. */
fun pictureFile(png: Boolean = true) = File(getApplication().cacheDir, if (png) "shot.png" else "note.txt").apply {
    // Decodes the embedded Base64 string with flag 0 (Base64.DEFAULT) for the PNG case; the text
    // case writes plain bytes for the unsupported-format test. The same cache file is overwritten
    // on each call.
    writeBytes(if (png) Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==", 0)
    else "not a picture".toByteArray())
}

/** Taps [view], picks "手机相册" and answers the gallery (188) with [file]; waits for the upload. */
fun pick(a: Activity, view: View, file: File = pictureFile()) {
    // Storage permissions are granted first so the picker goes ahead instead of asking for them.
    shadowOf(getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    view.performClick()
    // Row 0 of the chooser dialog is the gallery entry named in the comment above.
    row(ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_items), 0).performClick()
    val request = shadowOf(a).nextStartedActivityForResult
    // 188 is the request code the app uses for the gallery pick.
    assertEquals(188, request.requestCode)
    // Toasts are cleared so a caller can read the upload's own toast afterwards, as the
    // unsupported-format test does.
    ShadowToast.reset()
    shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    // The dialog shown once the result is delivered is taken to be the upload's loading dialog,
    // and its closing marks the upload's end.
    val loading = ShadowDialog.getLatestDialog()
    idleUntil { !loading.isShowing }
}

/** Claims a pool sub (seed account 31001); returns its id. */
fun claimFlow(taskId: String): String {
    // Only page 1 with 50 entries is searched; first throws if no pool sub has that taskId.
    val id = orderApi.getFlowList(1, 50).blockingFirst().data!!.flowEntitySubViews!!.first { it.taskId == taskId }.id!!
    // The claim uses seed account 31001 and must answer statusCode "200".
    assertEquals("200", orderApi.receiveFlowTask(id, "31001").blockingFirst().statusCode)
    return id
}

fun claimPay(cateId: String): String {
    // Same as claimFlow for advance-payment subs, matched by cateId instead of taskId.
    val id = orderApi.getAdvancePaymentList(1, 50).blockingFirst().data!!.payEntitySubViews!!.first { it.cateId == cateId }.id!!
    assertEquals("200", orderApi.receiveAdvancePaymentTask(id, "31001").blockingFirst().statusCode)
    return id
}
