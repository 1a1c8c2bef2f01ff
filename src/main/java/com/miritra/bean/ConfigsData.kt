/*
 * Wraps a single config entry made of three nullable strings.
 */
package com.miritra.bean

class ConfigsData {
    var glConfigViews: GlConfigViewsBean? = null

    class GlConfigViewsBean {
        var key: String? = null
        var name: String? = null
        var content: String? = null
    }

}
