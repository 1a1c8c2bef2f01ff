/*
 * Adds ImageView extension functions that hand each load straight to GlideUtils, with the view as
 * target and the given url, path or file. The variants differ only in which GlideUtils method they
 * pick: plain, circular or rounded corners, with or without a placeholder resource.
 */
package com.miritra.base.expand

import android.widget.ImageView
import com.miritra.base.glide.GlideUtils
import java.io.File

/**
 *  TODO 图片加载扩展类
 */
object ImageViewExpand {

}

fun ImageView.loadImg(url: String?) {
    GlideUtils.loadImg(this, url)
}

fun ImageView.loadImg(url: String?, placeRes: Int) {
    GlideUtils.loadImg(this, url, placeRes)
}

fun ImageView.loadCirImg(url: String?) {
    GlideUtils.loadCirImg(this, url)
}

fun ImageView.loadCirImg(url: String?, placeRes: Int) {
    GlideUtils.loadCirImg(this, url, placeRes)
}

fun ImageView.loadRoundImg(url: String?, round: Int) {
    GlideUtils.loadRoundImg(this, url, round)
}

fun ImageView.loadRoundImg(url: String?, placeRes: Int, round: Int) {
    GlideUtils.loadRoundImg(this, url, placeRes, round)
}

fun ImageView.loadImgPath(path: String?, placeRes: Int) {
    GlideUtils.loadImgPath(this, path, placeRes)
}

fun ImageView.loadImgFile(file: File?, placeRes: Int) {
    GlideUtils.loadImgFile(this, file, placeRes)
}
