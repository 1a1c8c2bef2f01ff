/*
 * A single shared instance, reached through getInstance, reports the disk cache folder's size by
 * summing file lengths recursively and scaling the total in steps of 1024, and clears by emptying
 * the memory cache on the main thread before removing the disk cache and its folder on a new
 * thread. Errors are printed, not thrown. Clearing returns before the disk work ends, so a size
 * read right after it may still count old files.
 */
package com.miritra.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.bumptech.glide.Glide
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Measures and clears Glide's caches, for the settings screen.
 */
class GlideCacheUtil private constructor() {

    /**
     * Size of Glide's disk cache folder, e.g. "0.0Byte", "12.3KB", "1.2MB".
     */
    fun getCacheSize(context: Context): String {
        // Any exception while locating or walking the folder is printed and shown as zero bytes.
        return try {
            formatSize(getFolderSize(Glide.getPhotoCacheDir(context)).toDouble())
        } catch (e: Exception) {
            e.printStackTrace()
            formatSize(0.0)
        }
    }

    /**
     * Clears the memory cache and, on a background thread, the disk cache and its folder.
     */
    fun clearImageAllCache(context: Context) {
        // The thread captures only the application context, so a passed Activity is not held by
        // it.
        val appContext = context.applicationContext
        clearImageMemoryCache(appContext)
        Thread {
            try {
                // Glide requires clearDiskCache off the main thread.
                Glide.get(appContext).clearDiskCache()
                // Also removes whatever clearDiskCache left, including the folder itself.
                deleteFolder(Glide.getPhotoCacheDir(appContext))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.start()
    }

    private fun clearImageMemoryCache(context: Context) {
        // Glide requires clearMemory on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Glide.get(context).clearMemory()
        } else {
            Handler(Looper.getMainLooper()).post { Glide.get(context).clearMemory() }
        }
    }

    /**
     * A null from listFiles, as on an I/O error, counts as zero.
     */
    private fun getFolderSize(file: File?): Long {
        if (file == null || !file.exists()) return 0
        if (!file.isDirectory) return file.length()
        return file.listFiles()?.map { getFolderSize(it) }?.sum() ?: 0
    }

    /**
     * Children go first because File.delete fails on a non-empty directory; failed deletes are
     * ignored.
     */
    private fun deleteFolder(file: File?) {
        if (file == null || !file.exists()) return
        if (file.isDirectory) {
            file.listFiles()?.forEach { deleteFolder(it) }
        }
        file.delete()
    }

    /**
     * Example: 1536.0 gives 1.5 KB, so "1.5KB"; 512.0 stays under 1 KB and prints the raw double,
     * "512.0Byte".
     */
    private fun formatSize(size: Double): String {
        val kiloByte = size / 1024
        if (kiloByte < 1) {
            return "${size}Byte"
        }
        val megaByte = kiloByte / 1024
        if (megaByte < 1) {
            return oneDecimal(kiloByte) + "KB"
        }
        val gigaByte = megaByte / 1024
        if (gigaByte < 1) {
            return oneDecimal(megaByte) + "MB"
        }
        return oneDecimal(gigaByte) + "GB"
    }

    private fun oneDecimal(value: Double): String {
        // HALF_UP rounds a tie away from zero: 1.25 gives "1.3".
        return BigDecimal(value).setScale(1, RoundingMode.HALF_UP).toPlainString()
    }

    companion object {
        private val cacheUtil = GlideCacheUtil()

        @JvmStatic
        fun getInstance(): GlideCacheUtil = cacheUtil
    }
}
