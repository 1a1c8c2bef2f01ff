/*
 * A tab cell holding a text and an image. Both constructors inflate the layout straight into this
 * LinearLayout and cache the two views. The XML constructor then applies the TitleImgSrc and
 * TitleTitleTxt attributes through the same public setters that code would call.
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

class TabView : LinearLayout {

    internal var titleLeftTxt: TextView? = null
    internal var titleLeftImg: ImageView? = null

    private fun initView(context: Context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.widget_tab_view, this)
        titleLeftTxt = findViewById(R.id.title_left_txt)
        titleLeftImg = findViewById(R.id.title_left_img)
    }

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
        // Looping over indexCount visits only the attributes actually set in XML, so an unset
        // attribute leaves its view untouched; recycle() must run after the loop to release the
        // TypedArray.
        val ta = context.theme.obtainStyledAttributes(attrs, R.styleable.TabView, 0, 0)
        val n = ta.indexCount
        for (i in 0 until n) {
            val attr = ta.getIndex(i)
            when (attr) {
                R.styleable.TabView_TitleImgSrc -> if (ta.getDrawable(attr) != null) {
                    this.setTitleImgSrc(ta.getDrawable(attr))
                }

                R.styleable.TabView_TitleTitleTxt -> this.setTitleTitleTxt(ta.getString(attr))
            }
        }
        ta.recycle()
    }


    /**
     * Setting content also forces the view VISIBLE, even when the text is null.
     */
    fun setTitleTitleTxt(text: String?) {
        titleLeftTxt!!.text = text
        titleLeftTxt!!.visibility = View.VISIBLE
    }

    fun setTitleImgSrc(src: Drawable?) {
        titleLeftImg!!.setImageDrawable(src)
        titleLeftImg!!.visibility = View.VISIBLE
    }

}
