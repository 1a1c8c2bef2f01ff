// Stand-in for Anko (org.jetbrains.anko.sdk25.coroutines): only the members this app calls.
package org.jetbrains.anko.sdk25.coroutines

import android.view.View

/** Runs [handler] with the clicked view on every click (a plain callback, no coroutine). */
fun View.onClick(handler: (v: View?) -> Unit) {
    setOnClickListener { v -> handler(v) }
}
