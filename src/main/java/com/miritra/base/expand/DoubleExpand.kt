package com.miritra.base.expand

/**
 * Holds nothing; the Double helpers are top-level in DoubleExpandKt.
 */
object DoubleExpand {

}
