/*
 * Holds one optional nested message record whose content falls back to its subject.
 */
package com.miritra.bean

class MsgData {

    var glRecommendView: GlRecommendViewBean? = null

    class GlRecommendViewBean {

        var content: String? = null
            get() {
                // Null or empty content reads as subject, which may itself be null.
                if (field.isNullOrEmpty()) {
                    return subject
                }
                return field
            }

        var createTime: Long = 0
        var subject: String? = null
        var enittyId: String? = null
        var id: String? = null
    }
}
