/*
 * Describes one account and picks which of two drawable resources to show based on isAutoSelect.
 */
package com.miritra.bean

import com.miritra.R

class TaobaoAccountBean {

    var id: String? = null
    var acount: String? = null
    var auditFlag: Int = 0
    var auditTime: Long = 0
    var createTime: Long = 0
    var status: Int? = null
    var imgOnRes = R.drawable.wangwang_line_icon
    var imgOffRes = R.drawable.wangwang_icon
    var isAutoSelect: Boolean = false

    /**
     * Worked out on every read, so changing isAutoSelect or either resource field changes the
     * result at once.
     */
    val imgRes: Int
        get() = if (isAutoSelect) {
            imgOnRes
        } else {
            imgOffRes
        }
}
