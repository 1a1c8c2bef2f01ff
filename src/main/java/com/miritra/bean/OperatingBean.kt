/*
 * Pairs a display name with a drawable id; init always overwrites the img_def default.
 */
package com.miritra.bean

import com.miritra.R

class OperatingBean(name: String?, imgSrc:Int){
    var name: String? = null
    var imgSrc: Int = R.drawable.img_def
    init {
        this.name = name
        this.imgSrc = imgSrc
    }
}
