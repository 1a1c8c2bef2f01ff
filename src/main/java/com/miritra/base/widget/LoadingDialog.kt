/*
 * Shows a LoaddingView in a dialog with a transparent background. The back key can close the
 * dialog, but taps outside it cannot. The spin restarts on each show and stops on each dismiss.
 */
package com.miritra.base.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.View

class LoadingDialog(context: Context) : Dialog(context) {
    private  val loaddingView = LoaddingView(context)

    init {
        setContentView(loaddingView)
        setCancelable(true)
        // 使Dialog外部不可点击
        setCanceledOnTouchOutside(false)
        // 设置Dialog背景透明
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        // 设置分割线透明
        val dividerId = context.resources.getIdentifier("android:id/titleDivider", null, null)
        // When no such divider is found, the safe call below leaves things untouched.
        val divider = findViewById<View>(dividerId)
        divider?.setBackgroundColor(Color.TRANSPARENT)
    }

    override fun show() {
        super.show()
        loaddingView.startAnima()
    }

    override fun dismiss() {
        super.dismiss()
        loaddingView.cancelAnima()
    }
}
