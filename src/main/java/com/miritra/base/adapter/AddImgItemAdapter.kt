/*
 * Shows picked images as tiles, where an item with no path is the "add photo" tile. Tapping the
 * add tile asks the activity for its camera or photo dialog. Tapping a filled tile removes it and
 * appends an empty item when the list is empty or its last item has a path, so one add tile stays
 * at the end.
 */
package com.miritra.base.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.miritra.R
import com.miritra.base.BaseTakePhotoActivity
import com.miritra.base.expand.loadImg
import com.miritra.bean.AddImgBean
import java.util.LinkedList

class AddImgItemAdapter(activity: BaseTakePhotoActivity, imgList: LinkedList<AddImgBean>, layoutRes: Int)
    : BaseQuickAdapter<AddImgBean, BaseViewHolder>(layoutRes, imgList) {
    override fun convert(helper: BaseViewHolder, item: AddImgBean) {
        val imgV = helper.getView<ImageView>(R.id.imgAdd)
        // A null or empty path draws the add icon; any other path is loaded with img_def as the
        // placeholder.
        if (item.path.isNullOrEmpty())
            imgV.setImageResource(R.drawable.add_photo_icon)
        else
            imgV.loadImg(item.path, R.drawable.img_def)
        helper.addOnClickListener(R.id.imgAdd)
    }

    init {
        setOnItemChildClickListener { adapter, v, position ->
            val item = getItem(position)
            when (v.id) {
                R.id.imgAdd -> {
                    if (item!!.path.isNullOrEmpty()) {
                        activity.showCameraPhotoDialog(1981)
                    } else {
                        remove(position)
                        // Keep an empty "add photo" item at the end of the list
                        if (imgList.isEmpty() || (!imgList.last().path.isNullOrEmpty())) {
                            addData(AddImgBean())
                        }
                    }
                }
            }
            // Redraws the whole list after every child click, even when no branch above matched.
            notifyDataSetChanged()
        }
    }
}
