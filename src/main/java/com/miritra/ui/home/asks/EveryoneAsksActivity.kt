/*
 * Shows a refreshable list of asks. initView builds an empty AsksItemAdapter, hands it to the
 * RefreshLayout along with this activity as its data listener, and starts a refresh. getData
 * supplies rows by calling notifySuccess with the same action.
 */
package com.miritra.ui.home.asks

import android.view.View
import android.widget.Toast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.miritra.R
import com.miritra.base.BaseActivity
import com.miritra.base.widget.RefreshLayout
import com.miritra.bean.AsksBean

class EveryoneAsksActivity(private val layoutResId: Int = R.layout.activity_everyone_asks) : BaseActivity(), RefreshLayout.OnDataListener {

    override fun getLayoutResId(): Int {
        return layoutResId
    }

    private var adapter: AsksItemAdapter? = null
    private var refreshlayout: RefreshLayout<AsksBean>? = null

    override fun initView() {
        setLeftBack()
        adapter = AsksItemAdapter(mutableListOf())
        refreshlayout = findViewById(R.id.askRefreshlayout)
        refreshlayout!!.init(adapter!!, this)
        refreshlayout!!.showDividerLine(1f)
        // refreshlayout is assigned above before this call, which matters because getData
        // dereferences it with !!.
        refreshlayout!!.refresh()


        adapter!!.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                Toast.makeText(this@EveryoneAsksActivity, "" + position, Toast.LENGTH_SHORT).show()
            }
        })
    }

    override fun getData(action: Int) {
        // Fills the list with sample entries
        val list = mutableListOf<AsksBean>()
        // The range 0..20 is inclusive, so every call yields 21 identical rows whatever the
        // action.
        for (index in 0..20) {
            list.add(AsksBean("天猫官网-淘宝双十一家电大牌惠聚正品低价"))
        }
        refreshlayout!!.notifySuccess(action, list)

    }


}
