/*
 * List adapter that shows each item's description as linkable text and its envelope picture as a
 * rounded image, with img_def as the default picture.
 */
package com.miritra.demo

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.miritra.R
import com.miritra.base.expand.loadRoundImg
import com.miritra.bean.WanAndroidInfoBean

class DemoAdapter(data: List<WanAndroidInfoBean>) : BaseQuickAdapter<WanAndroidInfoBean, BaseViewHolder>(R.layout.demo_adapter, data) {

    override fun convert(helper: BaseViewHolder, item: WanAndroidInfoBean) {
        // linkify is chained on the holder that setText returns, so it acts on the same desc view.
        helper.setText(R.id.desc, item.desc).linkify(R.id.desc)
        helper.getView<ImageView>(R.id.logo).loadRoundImg(item.envelopePic,R.drawable.img_def,5)
    }



}
