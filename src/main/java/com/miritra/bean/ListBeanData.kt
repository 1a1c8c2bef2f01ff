/*
 * Wraps a nullable, mutable list of NoticeBean items that stays null until a caller assigns one.
 */
package com.miritra.bean

class ListBeanData {

    var glRecommendViews: MutableList<NoticeBean>? = null
}
