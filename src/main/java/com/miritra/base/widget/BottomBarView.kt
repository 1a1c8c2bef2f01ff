/*
 * Custom bottom bar that inflates a layout holding a BottomNavigationView and count badges for its
 * tabs. It exposes the navigation view and setters that route through setMsgCount to update the
 * badges.
 */
package com.miritra.base.widget

import android.content.Context
import android.support.design.widget.BottomNavigationView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import com.miritra.R
import com.miritra.base.expand.setVisible

class BottomBarView : LinearLayout {
    /**
     * Assigned in initView, which both constructors call, so it is set once construction finishes.
     */
    var navigation: BottomNavigationView? = null
    private var tvHomeMsgCount: TextView? = null
    private var tvTaskMsgCount: TextView? = null
    private var tvComplaintMsgCount: TextView? = null
    private var tvNoticeMsgCount: TextView? = null
    private var tvUserMsgCount: TextView? = null

    constructor(context: Context) : super(context) {
        initView()
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    private fun initView() {
        addView(LayoutInflater.from(context).inflate(R.layout.widget_bottom_bar, null))
        navigation = findViewById(R.id.navigation)
        tvHomeMsgCount = findViewById(R.id.tv_home)
        tvTaskMsgCount = findViewById(R.id.tv_task)
        tvComplaintMsgCount = findViewById(R.id.tv_complaint)
        tvNoticeMsgCount = findViewById(R.id.tv_notice)
        tvUserMsgCount = findViewById(R.id.tv_user)
    }

    fun setHomeMsgCount(count: Int){
    }

    fun setTaskMsgCount(count: Int){
        setMsgCount(tvTaskMsgCount!!, count)
    }

    fun setNoticeMsgCount(count: Int){
        setMsgCount(tvNoticeMsgCount!!, count)
    }

    fun setComplaintMsgCount(count: Int){
        setMsgCount(tvComplaintMsgCount!!, count)
    }

    private fun setMsgCount(tv: TextView, count: Int){
        tv.setVisible(count>0)
        // Counts up to 99 are shown as numbers, while 100 and above (for example, 150) show "99+".
        // Counts of 0 or less hide the badge, although its text is still set.
        if (count<100) {
            tv.text = count.toString()
        }else{
            tv.text = "99+"
        }
    }
}
