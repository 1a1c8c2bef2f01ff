/*
 * Robolectric starts no activity by itself, so the test builds the launcher activity, takes the
 * next intent it started from its shadow, builds that one too and follows only this one hop.
 * Afterwards it prints the visible view tree and renders the decor view, which NATIVE graphics
 * mode draws into real pixels.
 */
package com.miritra

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The start, as a user would (no *Test suffix, so plain `mvn test` skips it):
 *   mvn -B test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 * Starts the API stand-in, launches the manifest's launcher activity, lets the splash route on,
 * prints the screen that shows (activity, visible texts and ids) and saves target/screenshots/start.png.
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LaunchApp {
    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The double-bang operator on component throws if the intent names no explicit activity
        // class.
        var activity: Activity = Robolectric.buildActivity(activityClass(intent.component!!.className), intent).setup().get()
        println("Launched ${activity.javaClass.name}")
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        intent = shadowOf(activity).nextStartedActivity
        activity = Robolectric.buildActivity(activityClass(intent.component!!.className), intent).setup().get()
        idleFor(1000)
        println("Screen: ${activity.javaClass.name}")
        val root = activity.window.decorView
        dump(root, 0)
        // The qualifiers give 360×640 dp at 2 px per dp, so about 720×1280 px; createBitmap throws
        // if layout left a size of zero.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/screenshots/start.png")
        // The path is relative to the working directory, target under the module when run as shown
        // above.
        out.parentFile.mkdirs()
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $out (${bitmap.width}x${bitmap.height})")
    }

    @Suppress("UNCHECKED_CAST")
    private fun activityClass(name: String) = Class.forName(name) as Class<out Activity>

    private fun dump(v: View, depth: Int) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (v.visibility != View.VISIBLE) return
        // An id with no resource entry makes getResourceEntryName throw, and such a view is
        // printed without an id.
        val id = if (v.id != View.NO_ID) try { " id=" + v.resources.getResourceEntryName(v.id) } catch (e: Exception) { "" } else ""
        val text = (v as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " text=\"$it\"" } ?: ""
        println("  ".repeat(depth) + v.javaClass.simpleName + id + text)
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }
}
