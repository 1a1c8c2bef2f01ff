/*
 * Holds one feedback entry whose status reads back as a label.
 */
package com.miritra.bean

class FeedbackItemBean {
    // 0是未处理，1是已处理
    var status: String? = null
        get() {
            if ("0" == field) return "未处理"
            return if ("1" == field) "已处理" else ""
        }

    var nickName: String? = null

    var partyId: String? = null
    var createTime: Long? = null

    var content: String? = null
    var imageUrls: List<String>? = null
    val glFeedbackViews: List<FeedbackItemBean>? = null
    var headImage: String? = null

}
