package com.miritra.base.expand

import java.text.SimpleDateFormat
import java.util.Date

/**
 * Holds nothing; the Long time helpers are the top-level functions below.
 */
object LongExpand {

}

/**
 * SimpleDateFormat is not thread-safe, so these shared instances belong to one thread.
 */
var simpleDateFormat1 = SimpleDateFormat("yyyy-MM-dd")
var simpleDateFormat2 = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

fun Long.formatTimeYMD(): String? {
    return simpleDateFormat1.format(Date(this))
}

fun Long.formatTimeYMD_HMS(): String? {
    return simpleDateFormat2.format(Date(this))
}
