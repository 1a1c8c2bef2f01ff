/*
 * Draws a two-state switch from a thumb fraction that is kept apart from the checked state.
 * setChecked updates the state through CompoundButton, then either animates the fraction over
 * 200ms or sets it at once. onDraw reads only the fraction, so the track colour and the thumb move
 * together. The on colour is read from App.themeColor on each draw, so a new theme colour shows on
 * the next redraw.
 */
package com.miritra.base.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.CompoundButton
import com.miritra.App

/**
 * Toggle switch drawn as a rounded track with a round thumb. A click toggles it (CompoundButton),
 * and listeners set with setOnCheckedChangeListener hear every change, including setChecked().
 */
class SwitchButton : CompoundButton {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val trackRect = RectF()

    /**
     * Thumb position: 0 at the left (off), 1 at the right (on).
     */
    private var thumbFraction = 0f
    private var animator: ValueAnimator? = null

    private val offColor = Color.parseColor("#E5E5E5")
    /**
     * A themeColor of 0 falls back to the fixed colour.
     */
    private val onColor: Int
        get() = if (App.themeColor != 0) App.themeColor else Color.parseColor("#4CD964")

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        isClickable = true
        // init runs after the superclass constructor, so this picks up whatever checked state that
        // constructor set, with no animation.
        thumbFraction = if (isChecked) 1f else 0f
    }

    override fun setChecked(checked: Boolean) {
        // Worked out before the super call, which updates isChecked.
        val changed = checked != isChecked
        super.setChecked(checked)
        // The superclass constructor may call this before this class's fields exist.
        @Suppress("SENSELESS_COMPARISON")
        if (paint == null) return
        val target = if (checked) 1f else 0f
        // Cancelled so two animators never write thumbFraction at once. A new animation starts
        // from wherever the old one stopped, so reversing halfway stays smooth.
        animator?.cancel()
        // Before the view has a size or a window, the thumb jumps straight to its end position.
        if (changed && canAnimate()) {
            animator = ValueAnimator.ofFloat(thumbFraction, target).apply {
                duration = 200
                addUpdateListener {
                    thumbFraction = it.animatedValue as Float
                    invalidate()
                }
                start()
            }
        } else {
            thumbFraction = target
            invalidate()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val density = resources.displayMetrics.density
        // The default size is 50×30dp plus padding: at density 3 that is 150×90px.
        val width = resolveSize((50 * density).toInt() + paddingLeft + paddingRight, widthMeasureSpec)
        val height = resolveSize((30 * density).toInt() + paddingTop + paddingBottom, heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        val left = paddingLeft.toFloat()
        val top = paddingTop.toFloat()
        val right = (width - paddingRight).toFloat()
        val bottom = (height - paddingBottom).toFloat()
        // Nothing is drawn when the padding leaves no area.
        if (right <= left || bottom <= top) return
        val trackHeight = bottom - top
        val radius = trackHeight / 2

        // Track: blends from the off colour to the on colour as the thumb moves.
        paint.style = Paint.Style.FILL
        paint.color = blend(offColor, onColor, thumbFraction)
        trackRect.set(left, top, right, bottom)
        canvas.drawRoundRect(trackRect, radius, radius, paint)

        // Thumb: a white circle inset by 2dp.
        val inset = 2 * resources.displayMetrics.density
        val thumbRadius = radius - inset
        // The thumb centre moves from left+radius to right-radius. On a 150×90 track it goes from
        // 45 to 45+60=105 at fraction 1.
        val cx = left + radius + (right - left - trackHeight) * thumbFraction
        val cy = top + radius
        paint.color = Color.WHITE
        canvas.drawCircle(cx, cy, thumbRadius, paint)
    }

    private fun canAnimate(): Boolean = width > 0 && height > 0 && windowToken != null

    private fun blend(from: Int, to: Int, fraction: Float): Int {
        val f = fraction.coerceIn(0f, 1f)
        // Each channel is interpolated on its own: halfway between 0 and 200 gives 100, and toInt
        // truncates any fraction.
        val a = (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * f).toInt()
        val r = (Color.red(from) + (Color.red(to) - Color.red(from)) * f).toInt()
        val g = (Color.green(from) + (Color.green(to) - Color.green(from)) * f).toInt()
        val b = (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f).toInt()
        return Color.argb(a, r, g, b)
    }
}
