package com.miritra.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import com.luck.picture.lib.config.PictureConfig
import com.miritra.base.expand.showToast

/**
 * Starts the system gallery or camera. Both answer with PictureConfig.CHOOSE_REQUEST, which
 * BaseTakePhotoActivity reads through PictureSelector.obtainMultipleResult.
 * The system pickers have no crop step, so withCrop is not applied.
 */
@Suppress("UNUSED_PARAMETER")
object TakePhotoUtil {

    /** The gallery entry the camera was asked to write to; its result Intent carries no data. */
    private var cameraOutput: Uri? = null

    /** The picker's result as PictureSelector reads it: a camera result without data gets its output entry. */
    fun result(data: Intent?): Intent? =
            if (data?.data == null && data?.clipData == null && cameraOutput != null) Intent().setData(cameraOutput) else data

    /**
     * Opens the gallery to pick one or more images.
     */
    fun init(activity: Activity, withCrop: Boolean) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        cameraOutput = null
        start(activity, intent)
    }

    /**
     * Opens the camera; the photo is written to a new gallery entry.
     */
    fun openCamera(activity: Activity, withCrop: Boolean) {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        cameraOutput = null
        try {
            val values = ContentValues()
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg")
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            val uri = activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            if (uri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                cameraOutput = uri
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
        } catch (e: Exception) {
            // Without an output entry the camera returns only a thumbnail.
            e.printStackTrace()
        }
        start(activity, intent)
    }

    private fun start(activity: Activity, intent: Intent) {
        try {
            activity.startActivityForResult(intent, PictureConfig.CHOOSE_REQUEST)
        } catch (e: ActivityNotFoundException) {
            activity.showToast("没有可用的应用")
        }
    }
}
