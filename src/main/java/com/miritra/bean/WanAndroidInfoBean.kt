/*
 * Mutable holder for one list entry's fields; Int and Long fields default to 0, Booleans to false,
 * and the rest to null.
 */
package com.miritra.bean

class WanAndroidInfoBean{
     var apkLink: String ?= null
     var author: String ?= null
     var chapterId: Int = 0
     var chapterName: String ?= null
     var courseId: Int = 0
     var desc: String ?= null
     var envelopePic: String ?= null
     var id: Int = 0
     var isFresh: Boolean = false
     var link: String ?= null
     var niceDate: String ?= null
     var origin: String ?= null
     var projectLink: String ?= null
     var publishTime: Long = 0
     var title: String ?= null
     var zan: Int = 0
     var superChapterId: Int = 0
     var type: Int = 0
     var visible: Int = 0
     var superChapterName: String ?= null
     var isCollect: Boolean = false
     /**
      * tags is a List of unknown element type, so readers must cast each element.
      */
     var tags: List<*> ?= null
}
