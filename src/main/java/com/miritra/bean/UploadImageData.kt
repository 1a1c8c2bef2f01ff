/*
 * Data holder whose only value, imageUrl, sits nested under imageView.
 */
package com.miritra.bean

class UploadImageData {
    var imageView: GlConfigViewsBean? = null

    class GlConfigViewsBean {
        var imageUrl: String? = null
    }
}
