package com.miritra.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.MediaScannerConnection
import android.os.Environment
import android.widget.ImageView
import com.miritra.base.expand.showToast
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object FileUtil {

    /**
     * Saves what the ImageView shows into the pictures folder as prefix + timestamp + ".jpg".
     * Callers check the storage permission first.
     */
    fun saveImageToGallery(imageView: ImageView, prefix: String) {
        val context = imageView.context
        val bitmap = drawableToBitmap(imageView.drawable)
        if (bitmap == null) {
            context.showToast("图片保存失败!")
            return
        }
        try {
            saveBitmap(context, bitmap, prefix)
            context.showToast("图片保存成功!")
        } catch (e: Exception) {
            e.printStackTrace()
            context.showToast("图片保存失败!")
        }
    }

    /**
     * Writes the bitmap as JPEG into the public pictures folder, or the app's own pictures folder
     * when the public one cannot be written (e.g. no storage permission), and has the media
     * scanner add it to the gallery. Throws IOException when neither can be written.
     */
    internal fun saveBitmap(context: Context, bitmap: Bitmap, prefix: String): File {
        val fileName = prefix + System.currentTimeMillis() + ".jpg"
        val dirs = listOf(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getExternalFilesDir(Environment.DIRECTORY_PICTURES))
        var lastError: Exception? = null
        for (dir in dirs) {
            if (dir == null) continue
            try {
                if (!dir.exists()) dir.mkdirs()
                val file = File(dir, fileName)
                FileOutputStream(file).use {
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)) {
                        throw IOException("compress failed")
                    }
                    it.flush()
                }
                MediaScannerConnection.scanFile(context.applicationContext,
                        arrayOf(file.absolutePath), arrayOf("image/jpeg"), null)
                return file
            } catch (e: Exception) {
                lastError = e
            }
        }
        throw IOException("cannot save $fileName", lastError)
    }

    /**
     * Returns null when there is no drawable or it has no size.
     */
    private fun drawableToBitmap(drawable: Drawable?): Bitmap? {
        if (drawable == null) return null
        if (drawable is BitmapDrawable && drawable.bitmap != null) return drawable.bitmap
        val width = drawable.intrinsicWidth
        val height = drawable.intrinsicHeight
        if (width <= 0 || height <= 0) return null
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
        return bitmap
    }
}
