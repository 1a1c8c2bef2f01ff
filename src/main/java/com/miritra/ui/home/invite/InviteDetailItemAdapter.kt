/*
 * Binds invite detail rows into a layout with two text views, and the flag field picks which pair
 * of bean values fills them. flag is read on every bind, so it should be set before the rows are
 * bound, or the list refreshed after changing it.
 */
package com.miritra.ui.home.invite

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.miritra.R
import com.miritra.base.expand.formatTimeYMD
import com.miritra.bean.InviteListData.InviteDetailBean

class InviteDetailItemAdapter(data:List<InviteDetailBean>):BaseQuickAdapter<InviteDetailBean,BaseViewHolder>(R.layout.adapter_invite_detail_item,data){

    /**0->昵称与时间 ，1 ->时间与金额*/
    var flag = 0

    override fun convert(helper: BaseViewHolder,item:InviteDetailBean) {
        // A flag other than 0 or 1 matches no branch, so tv1 and tv2 keep whatever text the reused
        // view last held.
        when(flag){
            0->{
                helper.setText(R.id.tv1, item.nickName)
                    .setText(R.id.tv2, item.createTime.formatTimeYMD())
            }
            1->{
                helper.setText(R.id.tv1, item.createTime.formatTimeYMD())
                    .setText(R.id.tv2, item.amount)
            }
        }

    }
}
