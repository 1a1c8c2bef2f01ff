/*
 * Demo screen showing two ways to handle clicks. onClick switches on the view id for tvLogin1,
 * tvLogin2 and tvLogin6, while refreshView, called from initView, attaches lambda listeners to
 * tvLogin3 through tvLogin5. Each handler shows a short toast naming its button.
 */
package com.miritra.demo

import android.view.View
import android.widget.Toast
import com.miritra.R
import com.miritra.base.BaseActivity
import kotlinx.android.synthetic.main.activity_demo_click.*

class DemoClickActivity(private val layoutResId: Int = R.layout.activity_demo_click) : BaseActivity() {

    override fun getLayoutResId(): Int {
        return layoutResId
    }

    override fun initView() {
        refreshView()
    }

    // Ids other than the three listed are ignored.
    fun onClick(view: View) {
        when (view.id) {
            R.id.tvLogin1 -> {
                Toast.makeText(this, "登陆1", Toast.LENGTH_SHORT).show()
            }
            R.id.tvLogin2 -> {
                Toast.makeText(this, "登陆2", Toast.LENGTH_SHORT).show()
            }
            R.id.tvLogin6 -> {
                Toast.makeText(this, "登陆6", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // Reaches the buttons through synthetic view properties, so the layout must already be
    // inflated.
    private fun refreshView() {
        tvLogin3.setOnClickListener {
            Toast.makeText(this, "登陆3", Toast.LENGTH_SHORT).show()
        }

        tvLogin4.setOnClickListener {
            Toast.makeText(this, "登陆4", Toast.LENGTH_SHORT).show()
        }

        tvLogin5.setOnClickListener {
            Toast.makeText(this, "登陆5", Toast.LENGTH_SHORT).show()
        }
    }

}
