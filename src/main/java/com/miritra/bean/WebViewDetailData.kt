/*
 * Data holder with content and id nested under glRecommendView.
 */
package com.miritra.bean

class WebViewDetailData {
    var glRecommendView: GlRecommendViewBean? = null

    class GlRecommendViewBean {
        var content: String? = null
        var id: String? = null
    }
}
