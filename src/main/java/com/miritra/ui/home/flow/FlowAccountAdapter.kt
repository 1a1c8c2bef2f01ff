/*
 * Lists account beans by name, marking the row at curPosition with an indicator view and the app
 * theme color while other rows are grey.
 */
package com.miritra.ui.home.flow

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.miritra.App
import com.miritra.R
import com.miritra.bean.TaobaoAccountBean

class FlowAccountAdapter(data: MutableList<TaobaoAccountBean>) : BaseQuickAdapter<TaobaoAccountBean, BaseViewHolder>(R.layout.adapter_flow_account, data) {
    override fun convert(helper: BaseViewHolder, item: TaobaoAccountBean) {
        val sel = helper.adapterPosition == curPosition
        helper.setText(R.id.tvUserName, item.acount)
                .setVisible(R.id.vUserIndex, sel)
                .setTextColor(R.id.tvUserName, if (sel) App.themeColor else Color.GRAY)
    }

    /**
     * Starts at the first row; a row only picks up a new value of this field when it is bound
     * again.
     */
    var curPosition = 0
    /**
     * If getItem throws for curPosition, the stack trace is printed and null is returned, so
     * callers must handle null.
     */
    val curAccount: TaobaoAccountBean?
        get() = {
            try {
                getItem(curPosition)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }()
}
