/*
 * Extension functions that set a TextView's text and color, or decorate its text by replacing its
 * paint flags.
 */
package com.miritra.base.expand

import android.graphics.Paint
import android.widget.TextView

object TextViewExpand { }

fun TextView.setTextWithColor(text:String,textColor:Int){
    this.text = text
    this.setTextColor(textColor)
}

fun TextView.underLine (text:String?=null) {
    // Assignment replaces all paint flags, so underline and strike-through never combine; the last
    // call wins.
    paintFlags=Paint.UNDERLINE_TEXT_FLAG
    if (text!=null) this.text = text
}
fun TextView.truoughLine (text:String?=null) {
    paintFlags=Paint.STRIKE_THRU_TEXT_FLAG
    if (text!=null) this.text = text
}
fun TextView.cancelLine () {
    paintFlags = 0
}
