/*
 * Builds a list-row widget from the widget_task_item_view layout with a title, a gray secondary
 * title, one info line and a full-width divider. Both constructors call initView first, and it
 * caches the text views that every setter dereferences with !!. The XML constructor then applies
 * attributes through the same public setters that code can call later. All info setters write to
 * the same TextView, so the last call decides its text and, except for setInfoGray, its color.
 */
package com.miritra.base.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.miritra.App
import com.miritra.R
import com.miritra.base.expand.visible

class TaskItemView : LinearLayout {
    /**
     * Stays null until initView runs, so no setter may be called before a constructor has inflated
     * the layout.
     */
    private var tv_title: TextView? = null
    private var tv_title_gray:TextView? = null
    private var tv_info: TextView? = null

    private fun initView(context: Context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.widget_task_item_view, this)
        tv_title = findViewById(R.id.tv_title)
        tv_title_gray = findViewById(R.id.tv_title_gray)
        tv_info = findViewById(R.id.tv_info)
    }



    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
        // The default style attribute and resource are both 0, so values come only from the XML
        // tag and the theme.
        val ta = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.TaskItemView,
            0, 0
        )
        val indexCount = ta.indexCount
        // Only attributes actually set are visited, so omitted ones keep the layout's defaults.
        for (i in 0 until indexCount) {
            val attr = ta.getIndex(i)
            when (attr) {
                R.styleable.TaskItemView_title -> {
                    titleTextBlack = ta.getString(attr)
                    setTitle(titleTextBlack)
                }
                R.styleable.TaskItemView_titleGray-> {
                    infoTextGray = ta.getString(attr)
                    setTitleGray(infoTextGray)
                }
                R.styleable.TaskItemView_info_gray -> {
                    infoTextGray = ta.getString(attr)
                    setInfoGray(infoTextGray)
                }
                R.styleable.TaskItemView_info_red -> {
                    infoTextRed = ta.getString(attr)
                    setInfoRed(infoTextRed)
                }
                R.styleable.TaskItemView_info_black -> {
                    infoTextBlack = ta.getString(attr)
                    setInfoBlack(infoTextBlack)
                }
                R.styleable.TaskItemView_show_line->{
                    // A missing value reads as true; only an explicit false hides the divider.
                    showLine = ta.getBoolean(attr,true)
                    if (!showLine){
                        hideFullLine()
                    }
                }
            }
        }
        ta.recycle()

    }

    private var infoTextGray: String? = null
    private var titleTextBlack: String? = null
    private var showLine:Boolean = false
    private var infoTextRed: String? = null
    private var infoTextBlack: String? = null





    constructor(context: Context) : super(context) {
        initView(context)
    }

    fun setTitle(title: String?) {
        tv_title!!.text = title
    }

    fun setTitleGray (title:String?){
        tv_title_gray!!.text = title

    }

    /**
     * Text color is left as is, so after setInfoRed this gray variant still draws in the theme
     * color.
     */
    fun setInfoGray(info: String?) {
        tv_info!!.visibility = View.VISIBLE
        tv_info!!.text = info
    }

    fun setInfoBlack(info: String?) {
        tv_info!!.visibility = View.VISIBLE
        tv_info!!.text = info
        tv_info!!.setTextColor(Color.parseColor("#666666"))
    }

    fun setInfoRed(info: String?) {
        tv_info!!.visibility = View.VISIBLE
        tv_info!!.text = info
        // App.themeColor is read at call time, so text already set is not recolored later.
        tv_info!!.setTextColor(App.themeColor)
    }

    /**
     * No setter here makes line_full visible again.
     */
    fun hideFullLine(){
        findViewById<View>(R.id.line_full).visibility = View.GONE
    }

    fun setInfoPink(info: String?) {
        tv_info!!.visibility = View.VISIBLE
        tv_info!!.text = info
        tv_info!!.setTextColor(Color.parseColor("#FF5C79"))
    }

    /**
     * The tip view is looked up on each call, and each call attaches the given listener to it.
     */
    fun showTextViewExampleTip(listener:View.OnClickListener,tipStr: String = "【截图示例】") {
        val tvExampleTip = findViewById<TextView>(R.id.tvExampleTip).apply {
            text = tipStr
            visible()
        }
        tvExampleTip.setOnClickListener(listener)
    }
}
