/*
 * Binds each Taobao account to a list row showing its account name and a review status label.
 * Status 1 is drawn in the app's theme colour and every other status in light grey.
 */
package com.miritra.ui.user.account

import android.graphics.Color

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.miritra.App
import com.miritra.R
import com.miritra.bean.TaobaoAccountBean

class TaobaoAccountItemAdapter(data: MutableList<TaobaoAccountBean>) : BaseQuickAdapter<TaobaoAccountBean, BaseViewHolder>(R.layout.adapter_taobao_account_item, data) {

    override fun convert(helper: BaseViewHolder, item: TaobaoAccountBean) {
        helper.setText(R.id.tvName, item.acount)
        // Status 0 reads under review, 1 approved, 2 rejected and 3 permanently banned. Any other
        // value, 4 included, falls through to banned for seven days.
        helper.setText(R.id.tvLogic, if (item.status==0) "审核中" else if (item.status==1) "审核通过" else if (item.status==2) "审核不通过" else if (item.status==3) "永久封号" else "封号7天")
        helper.setTextColor(R.id.tvLogic, if (item.status==1) App.themeColor else Color.parseColor("#C7C7C7"))
    }
}
