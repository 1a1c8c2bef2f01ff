package com.miritra.base.expand

/**
 * Empty object with no members; nothing can be called through it.
 */
object StringExpand { }
