/*
 * Holds a nullable list of nested records, each with a time, image URL, direction, type, value and
 * status.
 */
package com.miritra.bean

class NaughtyValueData {

    var taobaoUpdateHiViews: MutableList<TaobaoUpdateHiViewsBean>? = null

    class TaobaoUpdateHiViewsBean {
        var createTime: Long = 0
        var id: String? = null
        var imageUrl: String? = null
        var party: String? = null//1增加 0减少
        var type: String? = null
        var value: String? = null
        var status: Int = 0
    }
}
