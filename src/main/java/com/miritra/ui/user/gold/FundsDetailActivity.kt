/*
 * Menu screen for fund records: each entry opens RecordActivity with an integer flag from 1 to 5
 * that tells it which record list to show.
 */
package com.miritra.ui.user.gold

import android.view.View
import com.miritra.R
import com.miritra.base.BaseActivity

/**
 * 资金明细界面
 */

class FundsDetailActivity(private val layoutResId: Int = R.layout.activity_funds_detail) : BaseActivity() {
    override fun getLayoutResId(): Int = layoutResId

    override fun initView() {
        setLeftBack()
    }

    fun onClick(view: View) {
        when (view.id) {
            // setClass retargets this screen's own launching intent, so any extras it already
            // carries travel along with the flag.
            R.id.evGoldRecord -> startActivity(intent.setClass(this, RecordActivity::class.java)
                    .putExtra("flag", 1))
            R.id.evCapitalRecord -> startActivity(intent.setClass(this, RecordActivity::class.java)
                    .putExtra("flag", 2))
            R.id.evWithdrawRecord -> startActivity(intent.setClass(this, RecordActivity::class.java)
                    .putExtra("flag", 3))
            R.id.evCommissionRecord -> startActivity(intent.setClass(this, RecordActivity::class.java)
                    .putExtra("flag", 4))
            R.id.evMemberRecord -> startActivity(intent.setClass(this, RecordActivity::class.java)
                    .putExtra("flag", 5))
            else -> {
            }
        }
    }
}
