package com.miritra.util

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.miritra.base.expand.showToast
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * Saves images to the gallery ("点击图片，长按保存").
 */
object ImgDonwload {

    /**
     * Saves the bitmap into the pictures folder and shows no toast; throws when it cannot be
     * written, so the caller reports the result.
     */
    fun saveFile(context: Context, bitmap: Bitmap): File {
        return FileUtil.saveBitmap(context, bitmap, "IMG_")
    }

    /**
     * Downloads the image on a background thread, saves it and toasts the result.
     * A relative url gets the image base prefix.
     */
    fun donwloadImg(context: Context, url: String?) {
        val appContext = context.applicationContext
        val fullUrl = EUtil.appendImageUrl(url)
        if (fullUrl.isNullOrEmpty()) {
            appContext.showToast("图片保存失败!")
            return
        }
        Observable.fromCallable {
            val bitmap = Glide.with(appContext).asBitmap().load(fullUrl).submit().get()
            saveFile(appContext, bitmap)
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    appContext.showToast("图片保存成功!")
                }, {
                    it.printStackTrace()
                    appContext.showToast("图片保存失败!")
                })
    }
}
