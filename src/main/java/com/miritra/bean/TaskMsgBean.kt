/*
 * Pairs a nullable name with a Long count.
 */
package com.miritra.bean

class TaskMsgBean {
    var name: String? = null
    var count: Long = 0

    /**
     * Leaves name null and count at zero.
     */
    constructor()

    constructor(name: String, count: Long) {
        this.name = name
        this.count = count
    }
}
