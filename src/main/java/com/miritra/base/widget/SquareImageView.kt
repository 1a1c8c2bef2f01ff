/*
 * Makes the view square. The width spec is passed for both dimensions, then the measured width is
 * written as the height too, so any height the layout asks for is ignored.
 */
package com.miritra.base.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/**
 * ImageView whose height always equals its measured width.
 */
class SquareImageView : ImageView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
        setMeasuredDimension(measuredWidth, measuredWidth)
    }
}
