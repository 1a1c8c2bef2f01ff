/*
 * Draws a vertical list of names around a fixed middle band, positioned by a single pixel offset.
 * A drag changes the offset directly. A fast release hands the offset to an OverScroller fling,
 * and computeScroll copies the scroller's position each frame. When the fling ends, snap() starts
 * a short scroll onto the nearest row, and when that ends the listener gets onScrollFinished.
 * curIndex is recomputed from the offset after every change, and onScrollChanged fires only when
 * it differs.
 */
package com.miritra.base.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.widget.OverScroller
import com.miritra.bean.AddressData

/**
 * Wheel-like vertical picker showing the names of AddressData.CateViewsBean rows, the current row
 * in the middle. Drag or fling to scroll; on release it snaps to the nearest row and reports it
 * through onScrollFinished.
 */
class EasyPickerView : View {

    /**
     * Both calls come from touch handling or computeScroll on the UI thread.
     */
    interface OnScrollChangedListener {
        fun onScrollChanged(curIndex: Int)

        fun onScrollFinished(curIndex: Int)
    }

    private val dataList = ArrayList<AddressData.CateViewsBean>()

    /**
     * Index of the row in the middle; 0 while the list is empty.
     */
    var curIndex: Int = 0
        private set

    private var listener: OnScrollChangedListener? = null

    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Both sizes follow the user's font scale. itemHeight is 2.4 times the selected size: 18sp at
     * density 2 and scale 1 is 36px, so each row is 86px (86.4 truncated).
     */
    private val textSize = sp(16f)
    private val selectedTextSize = sp(18f)
    private val itemHeight = (selectedTextSize * 2.4f).toInt()
    /**
     * Number of rows the requested height holds: 5 rows of 86px give 430px, plus padding.
     */
    private val visibleCount = 5

    /**
     * Pixels scrolled from row 0: row i sits in the middle when scrollOffset == i * itemHeight.
     */
    private var scrollOffset = 0
    private var lastY = 0f
    private var isFlinging = false
    private var isSnapping = false

    private val scroller = OverScroller(context)
    private var velocityTracker: VelocityTracker? = null
    /**
     * Both limits are in pixels per second. A release slower than the minimum snaps instead of
     * flinging, and a faster one is capped at the maximum.
     */
    private val minFlingVelocity = ViewConfiguration.get(context).scaledMinimumFlingVelocity
    private val maxFlingVelocity = ViewConfiguration.get(context).scaledMaximumFlingVelocity

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        textPaint.textAlign = Paint.Align.CENTER
        linePaint.color = Color.parseColor("#E5E5E5")
        // One dp in pixels, so the lines look the same on any density.
        linePaint.strokeWidth = resources.displayMetrics.density
    }

    /**
     * Shows a copy of the list and goes back to its first row.
     */
    fun setDataList(list: ArrayList<AddressData.CateViewsBean>) {
        // Copies into the view's own list, so later changes to the caller's list show only after
        // another call.
        dataList.clear()
        dataList.addAll(list)
        // Aborted before the reset, otherwise computeScroll would write the old fling position
        // back into scrollOffset.
        stopScroll()
        curIndex = 0
        scrollOffset = 0
        invalidate()
    }

    /**
     * Jumps to the row at once, without calling the listener.
     */
    fun moveTo(index: Int) {
        if (dataList.isEmpty()) return
        stopScroll()
        // Out-of-range indexes are clamped: 9 on a 4-row list shows row 3, and -1 shows row 0.
        curIndex = index.coerceIn(0, dataList.size - 1)
        scrollOffset = curIndex * itemHeight
        invalidate()
    }

    fun setOnScrollChangedListener(listener: OnScrollChangedListener) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        // Asks for five rows plus padding. resolveSize returns that height unless the parent's
        // spec is exact, or is an at-most limit that is smaller.
        val height = resolveSize(itemHeight * visibleCount + paddingTop + paddingBottom, heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerY = paddingTop + (height - paddingTop - paddingBottom) / 2f
        val centerX = paddingLeft + (width - paddingLeft - paddingRight) / 2f
        val availableWidth = (width - paddingLeft - paddingRight).toFloat()

        // Lines above and below the middle row.
        canvas.drawLine(paddingLeft.toFloat(), centerY - itemHeight / 2f, (width - paddingRight).toFloat(), centerY - itemHeight / 2f, linePaint)
        canvas.drawLine(paddingLeft.toFloat(), centerY + itemHeight / 2f, (width - paddingRight).toFloat(), centerY + itemHeight / 2f, linePaint)

        for ((i, item) in dataList.withIndex()) {
            // Centre of row i. With rows of 86px and scrollOffset 172, row 2 sits on centerY and
            // row 0 sits 172px above it.
            val rowY = centerY + i * itemHeight - scrollOffset
            // Rows more than one row height outside the view are not drawn.
            if (rowY < -itemHeight || rowY > height + itemHeight) continue
            // Rows fade and shrink with their distance from the middle.
            val distance = Math.min(Math.abs(rowY - centerY) / itemHeight, visibleCount / 2f + 1)
            // distance is measured in rows and capped at 3.5. fraction falls from 1 in the middle
            // to 0 at 3.5 rows: one row away it is about 0.71, giving alpha 204. The text grows
            // toward the selected size only within one row of the middle.
            val fraction = 1f - distance / (visibleCount / 2f + 1)
            textPaint.textSize = textSize + (selectedTextSize - textSize) * Math.max(0f, 1f - distance)
            // The colour is set before the alpha because setColor also replaces the paint's alpha.
            textPaint.color = if (i == curIndex) Color.parseColor("#333333") else Color.parseColor("#999999")
            textPaint.alpha = (255 * (0.3f + 0.7f * fraction)).toInt().coerceIn(0, 255)
            // Names wider than the content area are cut at the end with an ellipsis.
            val name = TextUtils.ellipsize(item.name, textPaint, availableWidth, TextUtils.TruncateAt.END)
            val fm = textPaint.fontMetrics
            // ascent is negative, so subtracting half of ascent plus descent lowers the baseline
            // until the glyphs centre on rowY.
            val baseline = rowY - (fm.ascent + fm.descent) / 2
            canvas.drawText(name, 0, name.length, centerX, baseline, textPaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With no rows, the view does not claim the gesture and the default handling applies.
        if (dataList.isEmpty()) return super.onTouchEvent(event)
        // One tracker lives from the first event of a gesture until up or cancel, where it is
        // recycled.
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain()
        velocityTracker!!.addMovement(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                stopScroll()
                lastY = event.y
                // Keeps a scrolling parent from taking the drag.
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                // Whole pixels only; the rest stays in lastY for the next move.
                val dy = (event.y - lastY).toInt()
                if (dy != 0) {
                    lastY += dy
                    // A finger moving down (dy > 0) lowers the offset and brings earlier rows into
                    // view; the clamp keeps the offset between row 0 and the last row.
                    scrollOffset = (scrollOffset - dy).coerceIn(minOffset(), maxOffset())
                    updateIndex()
                    invalidate()
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val tracker = velocityTracker!!
                // Units of 1000 give pixels per second, capped at maxFlingVelocity.
                tracker.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                val velocityY = tracker.yVelocity.toInt()
                tracker.recycle()
                velocityTracker = null
                parent?.requestDisallowInterceptTouchEvent(false)
                // A cancelled gesture never flings; it only snaps.
                if (event.actionMasked == MotionEvent.ACTION_UP && Math.abs(velocityY) > minFlingVelocity) {
                    isFlinging = true
                    // The velocity is negated because the offset grows opposite to the finger. The
                    // drag bounds apply here too, so a fling stops at the first or last row.
                    scroller.fling(0, scrollOffset, 0, -velocityY, 0, 0, minOffset(), maxOffset())
                    postInvalidateOnAnimation()
                } else {
                    snap()
                }
                if (event.actionMasked == MotionEvent.ACTION_UP) performClick()
            }
        }
        return true
    }

    override fun performClick(): Boolean {
        return super.performClick()
    }

    override fun computeScroll() {
        // True while the fling or snap is still running; each frame copies its position and asks
        // for the next frame.
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.currY
            updateIndex()
            postInvalidateOnAnimation()
        } else if (isFlinging) {
            isFlinging = false
            snap()
        } else if (isSnapping) {
            isSnapping = false
            listener?.onScrollFinished(curIndex)
        }
    }

    /**
     * Scrolls to the middle of the nearest row, then reports it.
     */
    private fun snap() {
        // The target comes from curIndex, which updateIndex rounded from the offset. With rows of
        // 86px, an offset of 130 is 1.51 rows, which rounds to row 2, so the view scrolls +42px
        // over 150ms to 172.
        val target = curIndex * itemHeight
        // Already aligned, so the row is reported at once with no animation.
        if (target == scrollOffset) {
            listener?.onScrollFinished(curIndex)
            return
        }
        isSnapping = true
        scroller.startScroll(0, scrollOffset, 0, target - scrollOffset, 150)
        postInvalidateOnAnimation()
    }

    private fun stopScroll() {
        if (!scroller.isFinished) scroller.abortAnimation()
        isFlinging = false
        isSnapping = false
    }

    private fun updateIndex() {
        if (dataList.isEmpty()) return
        // Rounds to the nearest row and clamps, so an overscrolled offset still maps to a valid
        // index.
        val index = Math.round(scrollOffset.toFloat() / itemHeight).coerceIn(0, dataList.size - 1)
        if (index != curIndex) {
            curIndex = index
            listener?.onScrollChanged(curIndex)
        }
    }

    private fun minOffset() = 0

    /**
     * Math.max keeps the range at 0 when the list is empty.
     */
    private fun maxOffset() = Math.max(0, (dataList.size - 1) * itemHeight)

    private fun sp(value: Float): Float =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, resources.displayMetrics)
}
