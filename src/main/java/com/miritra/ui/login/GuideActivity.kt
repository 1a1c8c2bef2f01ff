/*
 * Shows a two-page guide pager and moves to the login screen when the second page is tapped. The
 * back key does nothing on this screen.
 */
package com.miritra.ui.login

import android.content.Intent
import android.view.View
import android.widget.ImageView
import com.miritra.R
import com.miritra.base.BaseActivity
import com.miritra.base.adapter.BasePagerAdapter
import kotlinx.android.synthetic.main.activity_guide.*
import org.jetbrains.anko.sdk25.coroutines.onClick

class GuideActivity(private val layoutResId:Int = R.layout.activity_guide) : BaseActivity() {
    override fun getLayoutResId() = layoutResId

    /**
     * Pages are added in order, so index 1 is the second image, and the click handler below needs
     * at least two pages to exist.
     */
    var imgList = arrayListOf<View>()

    override fun initView() {
        ImageView(this).also {
            it.setImageResource(R.drawable.img_def)
            imgList.add(it)
        }
        ImageView(this).also {
            it.setImageResource(R.drawable.img_def)
            imgList.add(it)
        }

        viewPager.adapter = BasePagerAdapter(imgList)
        imgList[1].onClick {
            startActivity(Intent(this@GuideActivity, LoginActivity::class.java))
            // finish removes the guide from the back stack, so pressing back from login does not
            // return here.
            finish()
        }
    }

    /**引导页屏蔽返回键*/
    override fun onBackPressed() {

    }
}
