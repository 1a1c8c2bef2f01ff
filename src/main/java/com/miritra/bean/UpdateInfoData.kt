/*
 * Data holder for version info, nested under glAppVersionView; ver is an Int while verShow is a
 * String.
 */
package com.miritra.bean

class UpdateInfoData {
    var glAppVersionView: GlAppVersionViewBean? = null

    class GlAppVersionViewBean {
        var desc: String? = null
        var id: String? = null
        var key: String? = null
        var name: String? = null
        var url: String? = null
        var ver: Int? = null
        var verShow: String? = null
    }
}
