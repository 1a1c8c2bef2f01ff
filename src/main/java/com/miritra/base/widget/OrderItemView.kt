/*
 * A row view inflated from widget_order_item_view that shows a title, one info text in gray,
 * darker gray or pink, and optionally a divider line. It can also show a row of heart icons and
 * clickable sections revealed on request. XML attributes set the same text and line state through
 * the public setters during construction. Every setter reaches its child through a reference found
 * in initView, so initView must run before any of them.
 */
package com.miritra.base.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.miritra.R
import com.miritra.base.expand.visible
import com.miritra.util.EUtil

class OrderItemView : LinearLayout {
    private var tv_title: TextView ?= null
    private var tv_info: TextView ?= null
    private var llInfo: LinearLayout? = null
    private var titleTextBlack: String ?= null
    private var infoTextBlack: String ?= null
    private var infoTextGray: String ?= null
    private var showLine: Boolean = false

    //获取自定义属性
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val attrIds = R.styleable.OrderItemView
        initView(context)
        val typedArray = context.theme.obtainStyledAttributes(attrs, attrIds, 0, 0)
        val indexCount = typedArray.indexCount
        for (i in 0 until indexCount) {
            val index = typedArray.getIndex(i)
            when(index) {
                R.styleable.OrderItemView_title_text_black -> {
                    titleTextBlack = typedArray.getString(index)
                    setTitle(titleTextBlack)
                }
                // info_text_black and info_text_gray both write the same tv_info. If both are
                // given, the one visited later sets the final text and color.
                R.styleable.OrderItemView_info_text_black -> {
                    infoTextBlack = typedArray.getString(index)
                    setInfoBlack(infoTextBlack)
                }
                R.styleable.OrderItemView_info_text_gray -> {
                    infoTextGray = typedArray.getString(index)
                    setInfoGray(infoTextGray)
                }
                R.styleable.OrderItemView_show_line -> {
                    showLine = typedArray.getBoolean(index, true)
                    if (!showLine) {
                        hideFullLine()
                    }
                }
            }
        }
        typedArray.recycle()
    }

    constructor(context: Context) : super(context) {
        initView(context)
    }

    private fun initView(context: Context) {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.widget_order_item_view, this)
        tv_title = findViewById(R.id.tv_title)
        llInfo = findViewById(R.id.llInfo)
        tv_info = findViewById(R.id.tv_info)
    }

    fun setTitle(title: String?) {
        tv_title!!.text = title
    }

    /**
     * All three info setters share tv_info. Each call replaces the previous text and color and
     * makes the view visible.
     */
    fun setInfoGray(info: String?) {
        tv_info!!.visibility = View.VISIBLE
        tv_info!!.text = info
        tv_info!!.setTextColor(Color.parseColor("#999999"))
    }

    fun setInfoBlack(info: String?) {
        tv_info!!.visibility = View.VISIBLE
        tv_info!!.text = info
        tv_info!!.setTextColor(Color.parseColor("#666666"))
    }

    fun hideFullLine() {
        val llLine = findViewById<View>(R.id.line_full)
        llLine.visibility = View.GONE
    }

    /**
     * Example: creditValue 3 gives three 15 dp hearts, each with a 5 dp right margin. Zero or a
     * negative value leaves llInfo empty, because the range is empty.
     */
    fun setCreditValue(creditValue: Int) {
        llInfo!!.removeAllViews()
        for (i in 0 until creditValue) {
            val imageView = ImageView(context)
            val params = LinearLayout.LayoutParams(
                EUtil.dip2px(
                    context,
                    15
                ), EUtil.dip2px(context, 15)
            )
            params.setMargins(0, 0, EUtil.dip2px(context, 5), 0)
            imageView.layoutParams = params
            imageView.setImageResource(R.drawable.heart_icon)
            llInfo!!.addView(imageView)
        }
    }

    /**
     * Makes the section visible and attaches the listener. A repeated call replaces the earlier
     * listener.
     */
    fun addOrderReviewReasonClickListener(listener: OnClickListener) {
        val id = R.id.llOrderReviewReason
        val lLayout = findViewById<View>(id)
        lLayout.visibility = View.VISIBLE
        findViewById<View>(id).setOnClickListener(listener)
    }


    fun showTextViewExampleTip(listener: OnClickListener) {
        val id = R.id.tvExampleTip
        val textView = findViewById<View>(id)
        textView.visibility = View.VISIBLE
        findViewById<View>(id).setOnClickListener(listener)
    }

    fun showToUpdate(listener: OnClickListener) {
        findViewById<View>(R.id.llShowUpdate).visible()
        findViewById<View>(R.id.llShowUpdate).setOnClickListener(listener)
    }

    fun setInfoPink(info: String) {
        tv_info!!.visibility = View.VISIBLE
        tv_info!!.text = info
        tv_info!!.setTextColor(Color.parseColor("#FF5C79"))
    }

}
