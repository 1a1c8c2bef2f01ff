package com.miritra.base.expand

import android.view.View

fun View.visible() {
    visibility = View.VISIBLE
}

/**
 * Hidden and takes no space.
 */
fun View.gone() {
    visibility = View.GONE
}

/**
 * Hidden but keeps its space.
 */
fun View.invisible() {
    visibility = View.INVISIBLE
}

/**
 * true shows the view, false hides it as GONE.
 */
fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun View.click(action: () -> Unit) {
    setOnClickListener { action() }
}
