/*
 * Formats Double amounts as display text, with exactly zero returned as "0" before any formatting.
 */
package com.miritra.base.expand

import java.text.DecimalFormat

/**
 * Holds nothing; the Double helpers are the top-level functions below.
 */
object DoubleExpand {

}

fun Double.formatMoney(): String {
    if(this==0.0) return "0"
    var result = ""
    try {
        val f = DecimalFormat("##0.00")
        result = f.format(this)
        // Cuts a ".00" ending, so 12.0 becomes "12" while 12.5 stays "12.50"; on a format error
        // the empty string is returned.
        result = result.replace(".00", "")
    } catch (e: Exception) {
    }
    return result
}

fun Double.formatMoneyString(): String {
    if(this==0.0) return "0"
    var result = ""
    val f = DecimalFormat("##,##0.00")
    result = f.format(this)
    if(result.endsWith(".0")) result = result.replace(".0", "")
    // With grouping, 1234.0 formats to "1,234.00" and ends as "1,234", while 1234.5 stays
    // "1,234.50".
    result = result.replace(".00", "")
    return result
}
