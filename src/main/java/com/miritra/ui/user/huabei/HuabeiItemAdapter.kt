/*
 * Binds each account item to a row that shows accountName and a status label and colour chosen
 * from isDefault.
 */
package com.miritra.ui.user.huabei

import android.graphics.Color

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.miritra.App
import com.miritra.R
import com.miritra.bean.HuabeiData

//花呗适配器
class HuabeiItemAdapter(data: List<HuabeiData.WithdrawAccountViewsBean>) :
    BaseQuickAdapter<HuabeiData.WithdrawAccountViewsBean, BaseViewHolder>(
        R.layout.adapter_huabei_item, data
    ) {
    override fun convert(helper: BaseViewHolder, item: HuabeiData.WithdrawAccountViewsBean) {
        // isDefault maps -1 to not certified, 0 to under review, 1 to certified and 2 to rejected;
        // any other value gives an empty label.
        helper.setText(R.id.tvName, item.accountName)
            .setText(
                R.id.tvStatus, when (item.isDefault) {
                    -1 -> "未认证"
                    0 -> "正在审核"
                    1 -> "已认证"
                    2 -> "未通过"
                    else -> ""
                }
            )
        // States -1, 0 and 1 use the app theme colour; 2 and any unknown value are drawn in grey.
        helper.setTextColor(
            R.id.tvStatus, when (item.isDefault) {
                -1 -> App.themeColor
                0 -> App.themeColor
                1 -> App.themeColor
                2 -> Color.parseColor("#C7C7C7")
                else -> Color.parseColor("#C7C7C7")
            }
        )
    }

}
