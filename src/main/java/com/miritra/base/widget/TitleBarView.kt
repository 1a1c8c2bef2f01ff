/*
 * Builds a title bar from widget_titlebar_view with left, center and right slots, each of which
 * can show text; the side slots can also show an image and take a click listener. initView caches
 * the child views, and every setter dereferences them with !!, so both constructors call it first.
 * The XML constructor maps each attribute present on the tag onto the matching public setter, so
 * XML and code configure the bar through the same paths. A text slot is visible only while its
 * text is non-null.
 */
package com.miritra.base.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.miritra.R
import com.miritra.base.expand.setVisible

class TitleBarView : LinearLayout {
    private var titleLeftTxt: TextView? = null
    /**
     * Declared internal rather than private, so other classes in the same module can reach the
     * center text view directly.
     */
    internal var titleCenterTxt: TextView? = null
    private var titleRightTxt: TextView? = null
    private var titleLeftImg: ImageView? = null
    private var titleRightImg: ImageView? = null
    private var titleLeft: LinearLayout? = null
    private var titleRight: LinearLayout? = null

    private fun initView(context: Context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.widget_titlebar_view, this)
        titleLeftTxt = this.findViewById(R.id.title_left_txt)
        titleCenterTxt = this.findViewById(R.id.title_center_txt)
        titleRightTxt = this.findViewById(R.id.title_right_txt)
        titleLeftImg = this.findViewById(R.id.title_left_img)
        titleRightImg = this.findViewById(R.id.title_right_img)
        titleLeft = this.findViewById(R.id.title_left)
        titleRight = this.findViewById(R.id.title_right)
    }

    // 实现这个构造函数才能在xml中使用
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
        val ta = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.TitleBarView,
            0, 0
        )
        // 在xml使用了该自定义控件后，将标题文字,字体颜色,图标等属性暴露出来，供xml文件设置
        val indexCount = ta.indexCount
        // Only attributes set on the tag are visited; a bar without titleBackgroundColor keeps the
        // layout's background, and the fallback colors below apply only when a present attribute
        // yields no color.
        for (i in 0..indexCount - 1) {
            val attr = ta.getIndex(i)
            when (attr) {
                R.styleable.TitleBarView_titleBackgroundColor -> setTitleBackgroundColor(
                    ta.getColor(
                        attr,
                        resources.getColor(R.color.colorPrimary)
                    )
                )
                R.styleable.TitleBarView_titleCenterTxt -> setTitleCenterTxt(ta.getString(attr))
                R.styleable.TitleBarView_titleLeftTxt -> setTitleLeftTxt(ta.getString(attr))
                R.styleable.TitleBarView_titleRightTxt -> setTitleRightTxt(ta.getString(attr))
                R.styleable.TitleBarView_titleTextColor -> setTextColor(
                    ta.getColor(
                        attr,
                        resources.getColor(R.color.white)
                    )
                )
                // A null drawable is skipped, so the image view keeps its layout visibility
                // instead of being shown empty.
                R.styleable.TitleBarView_titleLeftImg -> if (ta.getDrawable(attr) != null) setTitleLeftImg(
                    ta.getDrawable(
                        attr
                    )
                )
                R.styleable.TitleBarView_titleRightImg -> if (ta.getDrawable(attr) != null) setTitleRightImg(
                    ta.getDrawable(
                        attr
                    )
                )
                R.styleable.TitleBarView_ignorePadding -> {
                    ta.getBoolean(attr, false)
                }
            }
        }
        ta.recycle()
    }

    constructor(context: Context) : super(context) {
        initView(context)
    }

    fun setTitleBackgroundColor(color: Int) {
        // Exact color ints are compared: passing white swaps in nav_back_white_icon and shows
        // line_view. Any other color, even white with a different alpha, leaves both untouched and
        // does not undo an earlier swap.
        if (color == resources.getColor(R.color.white)) {
            titleLeftImg!!.setImageResource(R.drawable.nav_back_white_icon)
            findViewById<View>(R.id.line_view).visibility = View.VISIBLE
        }
        findViewById<View>(R.id.ll_title).setBackgroundColor(color)
    }

    fun setTitleCenterTxt(text: String?) {
        titleCenterTxt!!.text = text
        // A null text hides the slot through setVisible(false), while an empty string keeps it
        // visible.
        titleCenterTxt!!.setVisible(text != null)
    }

    fun setTitleLeftTxt(text: String?) {
        titleLeftTxt!!.text = text
        titleLeftTxt!!.setVisible(text != null)
    }

    fun setTitleRightTxt(text: String?, listener: View.OnClickListener? = null) {
        titleRightTxt!!.text = text
        titleRightTxt!!.setVisible(text != null)
        // A null listener leaves any earlier listener in place instead of clearing it.
        if (listener!=null){
            titleRightTxt!!.setOnClickListener(listener)
        }
    }

    /**
     * This is a separate text view that is looked up on every call and not cached. Unlike
     * setTitleRightTxt, it passes the listener on even when null, and setTextColor does not change
     * its color.
     */
    fun setTitleRightTxtWhiteBorder(text: String?, listener: View.OnClickListener?) {
        val titleRightTxt = findViewById<TextView>(R.id.title_right_txt_white_border)
        titleRightTxt.text = text
        titleRightTxt.setOnClickListener(listener)
        titleRightTxt.setVisible(text != null)
    }

    fun setTitleLeftImg(src: Drawable?) {
        titleLeftImg!!.setImageDrawable(src)
        titleLeftImg!!.visibility = View.VISIBLE
    }

    fun setTitleRightImg(src: Drawable?) {
        titleRightImg!!.setImageDrawable(src)
        titleRightImg!!.visibility = View.VISIBLE
    }

    /**
     * The Int overloads take a drawable resource id. Like the Drawable forms, they make the image
     * visible without any null check.
     */
    fun setTitleLeftImg(src: Int) {
        titleLeftImg!!.setImageResource(src)
        titleLeftImg!!.visibility = View.VISIBLE
    }

    fun setTitleRightImg(src: Int) {
        titleRightImg!!.setImageResource(src)
        titleRightImg!!.visibility = View.VISIBLE
    }

    fun setTitleRightListener(listener: View.OnClickListener) {
        // The listener is attached to the title_right container rather than to its text or image
        // view.
        titleRight!!.setOnClickListener(listener)
    }

    fun setTitleLeftListener(listener: View.OnClickListener) {
        titleLeft!!.setOnClickListener(listener)
    }

    /**
     * Only the three cached text views are recolored.
     */
    fun setTextColor(color: Int) {
        titleLeftTxt!!.setTextColor(color)
        titleCenterTxt!!.setTextColor(color)
        titleRightTxt!!.setTextColor(color)
    }
}
