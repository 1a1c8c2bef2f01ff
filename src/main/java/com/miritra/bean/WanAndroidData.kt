/*
 * Page of WanAndroidInfoBean items; all paging fields, including counts, are stored as nullable
 * Strings.
 */
package com.miritra.bean

import java.util.ArrayList

class WanAndroidData{
    var datas: ArrayList<WanAndroidInfoBean> ?= null
    var curPage: String ?= null
    var offset: String ?= null
    var ovre: String ?= null
    var pageCount: String ?= null
    var size: String ?= null
    var total: String ?= null
}
