package com.miritra.ui.task

import android.Manifest
import android.app.Activity
import android.app.Dialog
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
import com.miritra.R
import com.miritra.api.OrderApi
import com.miritra.base.network.ApiClient
import com.miritra.idleFor
import com.miritra.idleUntil
import com.miritra.ui.HomeActivity
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Helpers shared by the task, complaint and notice tab tests. */
val orderApi: OrderApi get() = ApiClient.instance.retrofit.create(OrderApi::class.java)

/** HomeActivity on the tab of [navId], after the start-up pop-ups have arrived. */
fun homeTab(navId: Int): HomeActivity {
    val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    idleFor(800)
    home.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = navId
    idleFor(800)
    return home
}

fun toast(): String? = ShadowToast.getTextOfLatestToast()
fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()
fun Activity.shown(id: Int) = findViewById<View>(id).isShown
/** The info text of a TaskItemView. */
fun Activity.info(id: Int): String = findViewById<View>(id).findViewById<TextView>(R.id.tv_info).text.toString()
fun Activity.click(id: Int) = findViewById<View>(id).performClick()
/** Whether the ImageWatcher stand-in shows a picture full screen over [a]. */
fun watcherShown(a: Activity) = a.findViewById<android.view.ViewGroup>(android.R.id.content).let { c ->
    (0 until c.childCount).any { c.getChildAt(it) is com.github.ielse.imagewatcher.ImageWatcher && c.getChildAt(it).isShown } }

/** Hands [child]'s result back to [parent], which started it for a result. */
fun returnResult(parent: Activity, child: Activity) =
    shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)

/** The adapter of the RefreshLayout list in [root]. */
fun rows(root: View): BaseQuickAdapter<*, *> = root.findViewById<RecyclerView>(R.id.recyclerView).adapter as BaseQuickAdapter<*, *>
fun rows(a: Activity) = rows(a.window.decorView)
fun loaded(root: View) = idleUntil { rows(root).data.isNotEmpty() }

/** The row view of data item [pos] (header rows skipped), laid out. */
fun row(rv: RecyclerView, pos: Int): View {
    val a = rv.adapter as BaseQuickAdapter<*, *>
    val p = pos + if (a.data.isEmpty()) 0 else a.itemCount - a.data.size
    rv.scrollToPosition(p)
    idleFor(100)
    return rv.findViewHolderForAdapterPosition(p)!!.itemView
}
fun row(a: Activity, pos: Int) = row(a.findViewById<RecyclerView>(R.id.recyclerView), pos)

/** Index of the row whose bean field "no"/"subNo" equals [no]. */
fun indexOfNo(root: View, no: String) = rows(root).data.indexOfFirst { field(it, "no") == no || field(it, "subNo") == no }
fun indexOfNo(a: Activity, no: String) = indexOfNo(a.window.decorView, no)
private fun field(o: Any?, name: String) = try { o!!.javaClass.getMethod("get" + name.capitalize()).invoke(o) } catch (e: Exception) { null }

/** Types a search and presses Done on the list's search box. */
fun search(a: Activity, no: String) {
    a.findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
    idleFor(100)
    val et = a.findViewById<EditText>(R.id.etSearch)
    et.setText(no)
    et.onEditorAction(EditorInfo.IME_ACTION_DONE)
    idleUntil { rows(a).data.all { field(it, "no") == no || field(it, "subNo") == no } }
}

/** Answers the edit dialog (cancel reason) with [text]. */
fun answerEditDialog(text: String) {
    val d: Dialog = ShadowDialog.getLatestDialog()
    d.findViewById<EditText>(R.id.public_dialog_content).setText(text)
    d.findViewById<View>(R.id.public_dialog_true).performClick()
}

private const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="

/** A small picture file (or, with [png] false, a text file that is no picture). */
fun pictureFile(png: Boolean = true): File {
    val f = File(RuntimeEnvironment.getApplication().cacheDir, if (png) "shot.png" else "note.txt")
    f.writeBytes(if (png) Base64.decode(PNG, Base64.DEFAULT) else "not a picture".toByteArray())
    return f
}

/**
 * Taps [view] (a view or a row), picks "手机相册" in the bottom dialog and answers the gallery
 * with [file], as PictureSelector's caller gets it; then waits for the upload reply.
 */
fun pick(a: Activity, view: View, file: File = pictureFile(), longPress: Boolean = false) {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    if (longPress) view.performLongClick() else view.performClick()
    val dialog = ShadowDialog.getLatestDialog()
    row(dialog.findViewById<RecyclerView>(R.id.rv_items), 0).performClick()
    val request = shadowOf(a).nextStartedActivityForResult
    assertEquals(188, request.requestCode)
    ShadowToast.reset()
    shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    idleFor(700)
}

/** Claims a pool flow sub of seed task [taskId] with the seed account; returns its id. */
fun claimFlow(taskId: String): String {
    val id = orderApi.getFlowList(1, 50).blockingFirst().data!!.flowEntitySubViews!!.first { it.taskId == taskId }.id!!
    assertEquals("200", orderApi.receiveFlowTask(id, "31001").blockingFirst().statusCode)
    return id
}

/** Claims a pool payment sub of the given cateId; returns its id. */
fun claimPay(cateId: String): String {
    val id = orderApi.getAdvancePaymentList(1, 50).blockingFirst().data!!.payEntitySubViews!!.first { it.cateId == cateId }.id!!
    assertEquals("200", orderApi.receiveAdvancePaymentTask(id, "31001").blockingFirst().statusCode)
    return id
}
