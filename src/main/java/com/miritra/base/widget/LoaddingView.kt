/*
 * Spins the progressBar view from the dialog_loading layout endlessly about its own centre, one
 * linear turn every 700 ms. The spin starts as soon as the view is built, and startAnima and
 * cancelAnima restart or stop it.
 */
package com.miritra.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout

import com.miritra.R

class LoaddingView : FrameLayout {

    var progressView: View? = null
    var mProgerssRotateAnim: RotateAnimation? = null

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    private fun initView() {
        // The layout is inflated with a null parent, so the layout params on its XML root are
        // dropped and FrameLayout's default params apply when it is added.
        addView(LayoutInflater.from(context).inflate(R.layout.dialog_loading, null))
        progressView = findViewById(R.id.progressBar)
        // 围绕自身中心无限旋转
        mProgerssRotateAnim = RotateAnimation(
            0f,
            360f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        mProgerssRotateAnim!!.repeatCount = Animation.INFINITE
        mProgerssRotateAnim!!.repeatMode = Animation.RESTART
        mProgerssRotateAnim!!.duration = 700
        mProgerssRotateAnim!!.interpolator = LinearInterpolator()
        startAnima()
    }

    fun startAnima() {
        progressView!!.startAnimation(mProgerssRotateAnim)
    }

    /**
     * Cancelling only stops the rotation. A later startAnima call starts it again on progressView
     * from 0 degrees.
     */
    fun cancelAnima() {
        mProgerssRotateAnim!!.cancel()
    }


}
