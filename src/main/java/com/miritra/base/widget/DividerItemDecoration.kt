/*
 * RecyclerView divider that gives each item a bottom line of the configured color and height. When
 * addHeadLine is set, the first item also gets a 10.0f-wide top line.
 */
package com.miritra.base.widget

import android.content.Context
import android.graphics.Color
import android.support.annotation.ColorInt

import com.yanyusong.y_divideritemdecoration.Y_Divider
import com.yanyusong.y_divideritemdecoration.Y_DividerBuilder
import com.yanyusong.y_divideritemdecoration.Y_DividerItemDecoration

class DividerItemDecoration(
    context: Context,
    var height: Float,
    @ColorInt var color: Int,
    var addHeadLine: Boolean = false
) : Y_DividerItemDecoration(context) {
    override fun getDivider(itemPosition: Int): Y_Divider? {
        // Zero values are replaced with defaults on the first call and written back to the
        // properties. A color or height of 0 therefore means the default color or 1.0f, not an
        // invisible divider.
        if (color==0) {
            color = Color.parseColor("#EDEDED")
        }
        if (height==0f) {
            height= 1.0f
        }
        return if (addHeadLine && itemPosition == 0) {
            Y_DividerBuilder()
                .setTopSideLine(true, color, 10.0f, 0.0f, 0.0f)
                .setBottomSideLine(true, color, height, 0.0f, 0.0f)
                .create()
        } else {
            Y_DividerBuilder()
                .setBottomSideLine(true, color, height, 0.0f, 0.0f)
                .create()
        }
    }
}
