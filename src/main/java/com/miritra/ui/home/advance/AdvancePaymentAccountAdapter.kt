/*
 * Shows the user's accounts as a row of names and remembers which index is selected; the selected
 * row gets its indicator view and the app theme colour, and every other row is grey.
 */
package com.miritra.ui.home.advance

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.miritra.App
import com.miritra.R
import com.miritra.bean.TaobaoAccountBean

class AdvancePaymentAccountAdapter(data: MutableList<TaobaoAccountBean>) : BaseQuickAdapter<TaobaoAccountBean, BaseViewHolder>(R.layout.adapter_advance_payment_account, data) {
    /**
     * Selected index, 0 by default; changing it needs a full redraw so that both the old and the
     * new row rebind.
     */
    var curPosition = 0

    override fun convert(helper: BaseViewHolder, item: TaobaoAccountBean) {
        val position=helper.adapterPosition
        val curIndex=position==curPosition

        helper.setText(R.id.tvUserName, item.acount)
                .setVisible(R.id.vUserIndex,curIndex)
                .setTextColor(R.id.tvUserName,if (curIndex) App.themeColor else Color.GRAY)
    }


    fun getCurAccount():TaobaoAccountBean?{
        try {
            return getItem(curPosition)
        }catch (e:Exception){
            e.printStackTrace()
        }
        return null
    }
}
