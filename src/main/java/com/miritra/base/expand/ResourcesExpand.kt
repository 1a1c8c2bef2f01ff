/*
 * Adds short resource lookups for color, string, string array, drawable and pixel dimension on
 * Context, View and Fragment. Each View and Fragment form calls the Context form on its own
 * context, so every read ends in that context's resources.
 */
package com.miritra.base.expand

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.annotation.ArrayRes
import android.support.annotation.ColorRes
import android.support.annotation.DimenRes
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.v4.app.Fragment
import android.view.View

fun Context.color(@ColorRes id: Int): Int {
    return resources.getColor(id)
}

fun Context.string(@StringRes id: Int): String {
    return resources.getString(id)
}

fun Context.stringArray(@ArrayRes id: Int): Array<String> {
    return resources.getStringArray(id)
}

fun Context.drawable(@DrawableRes id: Int): Drawable {
    return resources.getDrawable(id)
}

fun Context.dimenPx(@DimenRes id: Int): Int {
    // Returns the size as whole pixels, rounding a fractional value, for example 10.6px gives 11.
    return resources.getDimensionPixelSize(id)
}

fun View.color(@ColorRes id: Int): Int {
    return context.color(id)
}

fun View.string(@StringRes id: Int): String {
    return context.string(id)
}

fun View.stringArray(@ArrayRes id: Int): Array<String> {
    return context.stringArray(id)
}

fun View.drawable(@DrawableRes id: Int): Drawable {
    return context.drawable(id)
}

fun View.dimenPx(@DimenRes id: Int): Int {
    return context.dimenPx(id)
}

/**
 * Throws a NullPointerException when the fragment has no context, as when it is not attached; the
 * same holds for every Fragment form below.
 */
fun Fragment.color(@ColorRes id: Int): Int {
    return context!!.color(id)
}

fun Fragment.string(@StringRes id: Int): String {
    return context!!.string(id)
}

fun Fragment.stringArray(@ArrayRes id: Int): Array<String> {
    return context!!.stringArray(id)
}

fun Fragment.drawable(@DrawableRes id: Int): Drawable {
    return context!!.drawable(id)
}

fun Fragment.dimenPx(@DimenRes id: Int): Int {
    return context!!.dimenPx(id)
}
