/*
 * A Glide bitmap transformation that redraws an image with rounded corners. The corner radius is
 * given in dp and converted to pixels once, when the object is built. Glide calls transform, which
 * passes the source to roundCrop. roundCrop takes a same-sized ARGB_8888 bitmap from the pool, or
 * creates one, and paints the source onto it as a rounded rectangle.
 */
package com.miritra.base.glide

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

import java.security.MessageDigest

/**
 * 圆角
 */
class GlideRoundTransform(dp: Int) : BitmapTransformation() {

    private var radius: Float = 0f

    init {
        // The radius uses the system display density, so dp 8 at density 2.0 gives a 16-pixel
        // radius, and dp 0 gives square corners.
        this.radius = (Resources.getSystem().displayMetrics.density * dp)
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap? {
        // outWidth and outHeight are not used, so the result keeps the source's own size.
        return roundCrop(pool, toTransform)
    }

    private fun roundCrop(pool: BitmapPool, source: Bitmap?): Bitmap? {
        if (source == null) return null

        var result: Bitmap? = pool.get(source.width, source.height, Bitmap.Config.ARGB_8888)
        if (result == null) {
            result = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        }

        val canvas = Canvas(result!!)
        val paint = Paint()
        // The rectangle below matches the source bounds, so the shader maps source pixels one to
        // one, and CLAMP only matters at the edges.
        paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.isAntiAlias = true
        val rectF = RectF(0f, 0f, source.width.toFloat(), source.height.toFloat())
        canvas.drawRoundRect(rectF, radius, radius, paint)
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {}
}
