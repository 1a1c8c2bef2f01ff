/*
 * Demo screen whose three images start photo picking through the base class: several pictures at
 * once, one from the gallery or one from the camera, each with its own request code. onTakeSuccess
 * gets the chosen paths, toasts each one and lists them all, one per line.
 */
package com.miritra.demo

import android.widget.Toast
import com.miritra.R
import com.miritra.base.BaseTakePhotoActivity
import kotlinx.android.synthetic.main.demo_picture_activity.*

class DemoPictureActivity(private val layoutResId: Int = R.layout.demo_picture_activity) : BaseTakePhotoActivity() {

    override fun getLayoutResId(): Int {
        return layoutResId
    }

    override fun onTakeSuccess(photoRequestCode: Int, resultList: List<String>) {
        // Stays empty when resultList is empty, which then clears the text view.
        var paths  = ""
        resultList.forEach {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
            paths += it + "\n"
        }
        tvPhths.text = paths

    }

    override fun initView() {

        img1.setOnClickListener {
            onPickMultiple(465, 2, true)
        }

        img2.setOnClickListener {
            onPickFromGallery(79, true)
        }

        img3.setOnClickListener {
            onPickFromCapture(7898, true)
        }


    }

}
