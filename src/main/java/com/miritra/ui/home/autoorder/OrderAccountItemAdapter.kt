/*
 * Binds each account to a row that shows its icon and account text, with the selected background
 * and darker text shown when isAutoSelect is true.
 */
package com.miritra.ui.home.autoorder

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.miritra.R
import com.miritra.bean.TaobaoAccountBean

/**
 * 接单账号列表的适配器
 */
class OrderAccountItemAdapter(data: List<TaobaoAccountBean>) :
    BaseQuickAdapter<TaobaoAccountBean, BaseViewHolder>(R.layout.adapter_order_account_item, data) {

    override fun convert(helper: BaseViewHolder, item: TaobaoAccountBean) {
        helper.setImageResource(R.id.imgTypeIcon, item.imgRes)
        helper.setText(R.id.tvTypeName, item.acount)
        helper.setVisible(R.id.llTypeSelectedBg, item.isAutoSelect)
        // Selected rows use #666666 and others use #999999. The list must be refreshed after
        // isAutoSelect changes for this to update.
        helper.setTextColor(
            R.id.tvTypeName, if (item.isAutoSelect) Color.parseColor("#666666")
            else Color.parseColor("#999999"))
    }
}
