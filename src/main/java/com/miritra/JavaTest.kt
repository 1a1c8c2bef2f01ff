/*
 * Holds a flag that an inner Handler sets to false whenever it handles any message, whatever its
 * content.
 */
package com.miritra

import android.os.Handler
import android.os.Message

class JavaTest(internal var isSu: Boolean) {

    inner class MHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            isSu = false
        }
    }
}
