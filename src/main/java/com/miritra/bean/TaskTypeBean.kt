/*
 * Holds a task type's name and selection flag, and maps that pair to a drawable, so the same item
 * shows one icon when selected and another when not.
 */
package com.miritra.bean

import com.miritra.R

class TaskTypeBean {
    var name: String? = null //名字
    var selected: Boolean = false

    constructor()

    constructor(name: String?, selected: Boolean) {
        this.name = name
        this.selected = selected
    }

    /**
     * Only the two names listed below get their own icons; any other name, including null, falls
     * back to img_def in both states.
     */
    val imgRes: Int
        get() = if (selected) {
            when (name) {
                "垫付任务" -> R.drawable.dianfu_press_icon
                "流量任务" -> R.drawable.liuliangfrenwu_icon
                else -> R.drawable.img_def
            }
        } else {
            when (name) {
                "垫付任务" -> R.drawable.dianfu_unpress_icon
                "流量任务" -> R.drawable.liuliangfrenwu_off_icon
                else -> R.drawable.img_def
            }
        }

}
