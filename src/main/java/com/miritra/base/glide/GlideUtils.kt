/*
 * Helpers that load images into an ImageView through the app's generated Glide API, plus calls
 * that clear Glide's memory and disk caches. Remote URLs first go through EUtil.appendImageUrl.
 * Local paths become file URIs, and File objects are loaded directly. Overloads without a
 * placeholder do nothing on a null or empty URL, so the view keeps whatever it already shows.
 * Overloads with placeRes show that resource instead.
 */
package com.miritra.base.glide

import android.content.Context
import android.net.Uri
import android.os.AsyncTask
import android.text.TextUtils
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.miritra.GlideApp
import com.miritra.util.EUtil

import java.io.File

object GlideUtils {

    /**
     * 加载图片
     *
     */
    fun loadImg(v: ImageView, url: String?) {
        // TextUtils.isEmpty is true for both null and "", so either one skips the load.
        if (TextUtils.isEmpty(url)) return
        GlideApp.with(v).load(EUtil.appendImageUrl(url)).into(v)
    }

    /**
     * 加载图片
     *
     */
    fun loadImg(v: ImageView, url: String?, placeRes: Int) {
        if (TextUtils.isEmpty(url)) {
            v.setImageResource(placeRes)
        } else
            GlideApp.with(v).load(EUtil.appendImageUrl(url)).placeholder(placeRes).into(v)
    }

    /**
     * 加载圆形图片
     *
     */
    fun loadCirImg(v: ImageView, url: String?) {
        if (TextUtils.isEmpty(url)) return
        // circleCrop cuts the image to a centered circle whose diameter is the shorter side.
        GlideApp.with(v).load(EUtil.appendImageUrl(url)).circleCrop().into(v)
    }

    /**
     * 加载圆形图片
     *
     */
    fun loadCirImg(v: ImageView, url: String?,
                   placeRes: Int) {
        if (TextUtils.isEmpty(url)) {
            v.setImageResource(placeRes)
        } else
            GlideApp.with(v).load(EUtil.appendImageUrl(url)).circleCrop().placeholder(placeRes).into(v)
    }

    /**
     * 加载圆角
     *
     */
    fun loadRoundImg(v: ImageView, url: String?,
                     round: Int) {
        if (TextUtils.isEmpty(url)) return
        // round is in dp, and GlideRoundTransform turns it into pixels using the screen density.
        GlideApp.with(v).load(EUtil.appendImageUrl(url)).transform(GlideRoundTransform(round)).into(v)
    }

    /**
     * 加载圆角
     *
     */
    fun loadRoundImg(v: ImageView, url: String?, placeRes: Int,
                     round: Int) {
        if (TextUtils.isEmpty(url)) {
            v.setImageResource(placeRes)
        } else
            GlideApp.with(v).load(EUtil.appendImageUrl(url)).placeholder(placeRes).transform(
                    GlideRoundTransform(round)).into(v)
    }

    /**
     * 加载本地图片path
     *
     */
    fun loadImgPath(v: ImageView,
                    path: String?, placeRes: Int) {
        if (TextUtils.isEmpty(path)) {
            v.setImageResource(placeRes)
        } else {
            // path cannot be null here, because isEmpty returned false for it.
            val file = File(path!!)
            val uri = Uri.fromFile(file)
            GlideApp.with(v).load(uri).placeholder(placeRes).into(v)
        }
    }

    /**
     * 加载本地图片文件
     *
     */
    fun loadImgFile(v: ImageView, file: File?,
                    placeRes: Int) {
        if (file == null) {
            v.setImageResource(placeRes)
        } else {
            GlideApp.with(v).load(file).placeholder(placeRes).into(v)
        }
    }

    /**
     * 清楚内存缓存
     */
    fun clearMemoryCache(context: Context) {
        // Glide requires clearMemory to run on the main thread, unlike the disk clear below.
        Glide.get(context).clearMemory()
    }

    /**
     * 清楚磁盘缓存
     */
    fun clearDiskCache(context: Context) {
        object : AsyncTask<Void, Void, Void>() {
            /**
             * Glide requires clearDiskCache to run off the main thread, so a one-shot AsyncTask
             * runs it in the background, and there is no callback when it finishes.
             */
            override fun doInBackground(vararg params: Void): Void? {
                Glide.get(context).clearDiskCache()
                return null
            }
        }.execute()
    }

}
