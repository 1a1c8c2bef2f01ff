/*
 * Holds a single nullable title, built either empty or with a given title.
 */
package com.miritra.bean

class AsksBean {

    var title: String? = null

    constructor() {}

    constructor(title: String?) {
        this.title = title
    }
}
