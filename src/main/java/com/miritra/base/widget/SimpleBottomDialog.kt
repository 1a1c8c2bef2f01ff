/*
 * Shows a bottom sheet listing strings in a RecyclerView and reports each tap, or the cancel
 * button, through OnBottomItemClickListener before dismissing. The init block wires cancel and
 * builds the list once. setData and setCurPosition can later replace the rows or move the
 * highlight, and MyAdapter colors the row whose adapter position equals curPosition. openId is
 * handed back unchanged with every callback.
 */
package com.miritra.base.widget

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.miritra.R
import com.miritra.base.expand.visible
import com.ruffian.library.widget.RTextView
import java.util.Arrays

class SimpleBottomDialog(context: Context, private val items: Array<String>?, private val listener: OnBottomItemClickListener?,
                         private var title: String? = "", private var openId: Int = -1, private var layoutManager: RecyclerView.LayoutManager? = null,
                         private var showBorder:Boolean = false ) : BottomDialog(context, R.layout.dialog_simple_bottom) {

    private val tvCancel:TextView = findViewById(R.id.tv_cancel)
    private var rvItems: RecyclerView? = null

    private var adapter: MyAdapter? = null

    private var curPosition = -1
    init {
        tvCancel.setOnClickListener {
            // Cancel reports position items.size, one past the last row, so with three items the
            // listener gets 3 and can tell it from a real choice. items must be non-null or this
            // and init throw.
            listener?.onItemClick(items!!.size,"取消",openId)

            // The highlight moves only once setCurPosition has set a value other than -1; it then
            // points past the last row, so no row stays red.
            if (curPosition != -1) {
                curPosition = items!!.size
            }
            adapter!!.notifyDataSetChanged()
            dismiss() }
        initView(items!!)
    }

    private fun initView(items: Array<String>) {
        if(!title.isNullOrEmpty()){
            findViewById<View>(R.id.llHeard).visible()
            findViewById<TextView>(R.id.tvTitle).text  = title
        }
        rvItems = findViewById(R.id.rv_items)
        adapter = MyAdapter()
        if (layoutManager == null) {
            rvItems!!.layoutManager = LinearLayoutManager(context)
        } else {
            rvItems!!.layoutManager = layoutManager
        }
        rvItems!!.adapter = adapter
        if (!showBorder) {
            // Without borders, rows are split by a divider decoration. With borders, the cancel
            // separator line is shown instead and each row draws its own outline in convert.
            rvItems!!.addItemDecoration(DividerItemDecoration(context, 1f, 0))
        }else{
            findViewById<View>(R.id.viewCancelLine).visible()
        }
        adapter!!.setOnItemClickListener { adapter, view, position ->
            listener?.onItemClick(position,adapter.getItem(position)!!.toString(),openId)
            // Same rule as cancel: the tapped row takes the highlight only when a selection is
            // already being tracked.
            if (curPosition != -1) {
                curPosition = position
            }
            adapter.notifyDataSetChanged()
            dismiss()
        }
        setData(items)
    }

    fun addHeardView(hearder:View){
        adapter!!.addHeaderView(hearder)
    }

    fun setData(items: Array<String>) {
        adapter!!.data.clear()
        // Copies the array's elements into the adapter's own list, so later writes to the array do
        // not show until setData is called again.
        adapter!!.data.addAll(Arrays.asList(*items))
        adapter!!.notifyDataSetChanged()
    }

    fun setCurPosition(curPosition: Int) {
        this.curPosition = curPosition
        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
        }
    }

    interface OnBottomItemClickListener {
        fun onItemClick(position: Int, item: String,openId:Int)
    }

    inner class MyAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.adapter_simple_bottom, arrayListOf()) {

        override fun convert(holder: BaseViewHolder, item: String) {
            holder.setText(R.id.tv_item, item)
            val tvItem = holder.getView<RTextView>(R.id.tv_item)
            if (showBorder) {
                val helper = tvItem.helper
                helper.cornerRadius = 8f
                // Both branches set the border color because holders are recycled; a reused row
                // would otherwise keep a red border from an earlier position.
                if (holder.adapterPosition == curPosition) {
                    helper.borderColorNormal = context.resources.getColor(R.color.red)
                } else {
                    helper.borderColorNormal = Color.parseColor("#C7C7C7")
                }

                helper.borderWidthNormal = 2
            }
            if (holder.adapterPosition == curPosition) {
                tvItem.setTextColor(context.resources.getColor(R.color.red))
            } else {
                tvItem.setTextColor(context.resources.getColor(R.color.font_3))
            }
        }
    }



}
