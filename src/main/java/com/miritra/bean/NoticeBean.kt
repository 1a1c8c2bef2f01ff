/*
 * Notice whose subject is set by the primary constructor; the no-argument constructor leaves every
 * field null.
 */
package com.miritra.bean

class NoticeBean(subject: String?) {

    var content: String? = null
    var id: String? = null

    var subject: String? = null

    init {
        this.subject = subject
    }

    constructor() : this(null)

}
