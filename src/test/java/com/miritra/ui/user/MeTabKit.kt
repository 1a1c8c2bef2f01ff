package com.miritra.ui.user

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.luck.picture.lib.config.PictureConfig
import com.miritra.*
import com.miritra.base.widget.LoadingDialog
import com.miritra.ui.HomeActivity
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

// Helpers of the me-tab tests.

const val NEW_USER = "13900000001"

/** Logs in and shows the me tab (UserMainFragment) of HomeActivity. */
fun openMe(mobile: String = SEED_MOBILE): HomeActivity {
    logIn(mobile)
    val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    home.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_user
    idleUntil { home.findViewById<RecyclerView>(R.id.rvMyOpinion) != null }
    row(home.findViewById(R.id.rvMyOpinion), 2)
    return home
}

fun HomeActivity.tapGrid(grid: Int, pos: Int) = row(findViewById(grid), pos).performClick()

/** Like follow(), keeping the controller of a screen that reloads on resume. */
fun <T : Activity> open(from: Activity, cls: Class<T>): ActivityController<T> {
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(cls.name, intent?.component?.className)
    return Robolectric.buildActivity(cls, intent).setup()
}

/** Finishes [child] and hands its result to [parent], as going back does. */
fun returnTo(child: Activity, parent: Activity) {
    child.finish()
    shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
}

fun started(from: Activity): String? = shadowOf(from).nextStartedActivity?.component?.className
fun Activity.tap(id: Int) = findViewById<View>(id).performClick()
fun Activity.type(id: Int, s: String) = findViewById<EditText>(id).setText(s)
fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
fun Activity.inner(id: Int, inner: Int): View = findViewById<View>(id).findViewById(inner)
/** The info text of an EnterView / OrderItemView (null until it is laid out). */
fun Activity.info(id: Int) = findViewById<View>(id)?.findViewById<TextView>(R.id.tv_info)?.text?.toString()
fun toast(): String? = ShadowToast.getTextOfLatestToast()
/** Taps [id] and returns the toast once the request it starts is done. */
fun Activity.submit(id: Int): String? = tap(id).let { settle(); toast() }

fun row(rv: RecyclerView, pos: Int): View {
    rv.scrollToPosition(pos)
    idleUntil { rv.findViewHolderForAdapterPosition(pos) != null }
    return rv.findViewHolderForAdapterPosition(pos)!!.itemView
}

fun Activity.list(): RecyclerView = findViewById(R.id.recyclerView)
fun Activity.rowText(pos: Int, id: Int) = row(list(), pos).findViewById<TextView>(id).text.toString()
fun Activity.rowCount() = list().adapter!!.itemCount

/** Waits until no request with a loading dialog is running. */
fun settle() = idleUntil { ShadowDialog.getShownDialogs().none { it is LoadingDialog && it.isShowing } }

fun pickRow(pos: Int) = row(ShadowDialog.getLatestDialog().findViewById(R.id.rv_items), pos).performClick()

fun confirmDialog(content: String) {
    val d = ShadowDialog.getLatestDialog()
    assertEquals(content, d.findViewById<TextView>(R.id.public_dialog_content).text.toString())
    d.findViewById<View>(R.id.public_dialog_true).performClick()
}

/** Taps [id], picks "手机相册" and answers the gallery with a small PNG of [rgb]; waits for the upload. */
fun Activity.pickPicture(id: Int, rgb: Int = 0xD04030) {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    tap(id)
    pickRow(0)
    val req = shadowOf(this).nextStartedActivityForResult
    assertEquals(PictureConfig.CHOOSE_REQUEST, req.requestCode)
    val img = BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB)
    for (x in 0 until 8) for (y in 0 until 8) img.setRGB(x, y, rgb)
    val file = File(cacheDir, "pick${System.nanoTime()}.png")
    ImageIO.write(img, "png", file)
    shadowOf(this).receiveResult(req.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    settle()
}

fun ImageView.rgb(): Int? = (drawable as? BitmapDrawable)?.bitmap?.let { it.getPixel(it.width / 2, it.height / 2) and 0xFFFFFF }
