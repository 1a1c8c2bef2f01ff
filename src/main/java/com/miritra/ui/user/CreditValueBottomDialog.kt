/*
 * Bottom sheet offering four fixed choices; tapping one passes its 1-based number (1 to 4) to the
 * listener and then closes the sheet.
 */
package com.miritra.ui.user

import android.content.Context
import android.view.View

import com.miritra.R
import com.miritra.base.widget.BottomDialog

class CreditValueBottomDialog(context: Context, private val listener: OnCreditValueClickListener?): BottomDialog(context, R.layout.dialog_credite_value_bottom) {
    interface OnCreditValueClickListener{
        fun onItemClick(position: Int)
    }

    init {
        initView()
    }

    private fun initView(){
        findViewById<View>(R.id.llCreditValeu1).setOnClickListener { finsh(1) }
        findViewById<View>(R.id.llCreditValeu2).setOnClickListener { finsh(2) }
        findViewById<View>(R.id.llCreditValeu3).setOnClickListener { finsh(3) }
        findViewById<View>(R.id.llCreditValeu4).setOnClickListener { finsh(4) }
    }

    /**
     * The listener must be non-null: the !! throws before dismiss is reached. It is called before
     * the dialog closes.
     */
    private fun finsh(positon: Int){
        listener!!.onItemClick(positon)
        dismiss()
    }
}
