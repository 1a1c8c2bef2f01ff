package com.miritra.base.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window

/**
 * Full-width dialog anchored to the bottom of the screen. The content is set here, in the base
 * init, so subclass property initialisers can already call findViewById.
 */
open class BottomDialog(context: Context, layoutRes: Int) : Dialog(context) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(layoutRes)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        window?.let {
            // 设置Dialog背景透明, 贴底并占满宽度
            it.setBackgroundDrawableResource(android.R.color.transparent)
            it.decorView.setPadding(0, 0, 0, 0)
            it.setGravity(Gravity.BOTTOM)
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Slides in from the bottom like the soft keyboard.
            it.setWindowAnimations(android.R.style.Animation_InputMethod)
        }
    }
}
