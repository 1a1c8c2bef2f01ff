package com.miritra.base.expand

import java.security.MessageDigest

/**
 * Empty object with no members; nothing can be called through it.
 */
object StringExpand { }

/**
 * MD5 of the UTF-8 bytes as 32 lower-case hex characters, e.g. the password before it is sent.
 * Returns null for a null input.
 */
fun encodeMd5(s: String?): String? {
    if (s == null) return null
    val digest = MessageDigest.getInstance("MD5").digest(s.toByteArray(Charsets.UTF_8))
    val sb = StringBuilder(digest.size * 2)
    for (b in digest) {
        val v = b.toInt() and 0xff
        if (v < 0x10) sb.append('0')
        sb.append(Integer.toHexString(v))
    }
    return sb.toString()
}

/**
 * Receiver form of encodeMd5; its own JVM name keeps it apart from the plain form.
 */
@JvmName("encodeMd5Ext")
fun String?.encodeMd5(): String? = encodeMd5(this)
