/*
 * Overlays a loading, empty or error panel on top of content. The constructors inflate one layout
 * and cache its three panels. show() hides every child of that layout, then reveals the panel that
 * matches a STATUS_ constant.
 */
package com.miritra.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.miritra.R

class RefreshStatusView : FrameLayout {

    private var inflate: ViewGroup? = null

    private var llEmpty: View? = null
    private var tvEmpty: TextView? = null
    private var llError: View? = null
    private var llLoad: View? = null

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    private fun initView() {
        // Inflated without a parent and then added, so the layout is one extra child of this
        // frame; show() iterates that inner ViewGroup's children, not the frame's.
        inflate = LayoutInflater.from(context).inflate(R.layout.widget_refresh_status_layout, null) as ViewGroup
        addView(inflate!!)
        llEmpty = findViewById(R.id.ll_empty)
        tvEmpty = findViewById(R.id.tv_empty)
        llError = findViewById(R.id.ll_error)
        llLoad = findViewById(R.id.ll_load)
    }

    /**
     * STATUS_NONE or any unknown value leaves every child hidden, so nothing is overlaid.
     */
    fun show(status: Int) {
        inflate!!.run {
            repeat(childCount) {
                getChildAt(it).visibility = View.GONE
            }
            when (status) {
                STATUS_LOADING -> llLoad!!.visibility = View.VISIBLE
                STATUS_EMPTY -> llEmpty!!.visibility = View.VISIBLE
                STATUS_ERROR -> llError!!.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Only changes the text; the empty panel still appears only after show(STATUS_EMPTY).
     */
    fun setEmptyText(tip: String) {
        tvEmpty!!.text = tip
    }

    companion object {
        const val STATUS_NONE = 0
        const val STATUS_LOADING = 1
        const val STATUS_EMPTY = 2
        const val STATUS_ERROR = 3
    }
}
