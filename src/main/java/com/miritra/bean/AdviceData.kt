/*
 * Holds one recommendation record with subject, content and creation time, wrapped in a nullable
 * field.
 */
package com.miritra.bean

class AdviceData {
    var glRecommendView: GlRecommendViewBean? = null

    class GlRecommendViewBean {
        var id: String? = null
        var subject: String? = null
        var content: String? = null
        var createTime: Long = 0
    }

}
