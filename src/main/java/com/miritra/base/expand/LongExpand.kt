package com.miritra.base.expand

/**
 * Holds nothing; the Long time helpers are top-level in LongExpandKt.
 */
object LongExpand {

}
