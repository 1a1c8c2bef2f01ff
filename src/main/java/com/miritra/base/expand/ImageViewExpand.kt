package com.miritra.base.expand

/**
 *  TODO 图片加载扩展类
 */
object ImageViewExpand {

}
