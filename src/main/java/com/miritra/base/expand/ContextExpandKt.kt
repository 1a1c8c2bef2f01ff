/*
 * Shows a short toast on this context, skipping null or empty messages.
 */
package com.miritra.base.expand

import android.content.Context
import android.widget.Toast

fun Context.showToast(msg:String?) {
    if(msg.isNullOrEmpty()) return
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}
