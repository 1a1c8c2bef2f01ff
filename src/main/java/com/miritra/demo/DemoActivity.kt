/*
 * Demo screen with four tabbed fragment pages and a bottom bar that toasts the title of the
 * selected item. initView builds the fragment list in the same order as titles, hands both to a
 * pager adapter and links the tab strip to the pager. onActivityResult reports a permission
 * outcome for request code EPERMISSION_REQUEST.
 */
package com.miritra.demo

import android.content.Intent
import android.support.v4.app.Fragment
import android.widget.Toast
import com.miritra.R
import com.miritra.base.BaseActivity
import com.miritra.base.adapter.BaseFragmentPagerAdapter
import kotlinx.android.synthetic.main.demo_activity.*

class DemoActivity(private val layoutResId: Int = R.layout.demo_activity) : BaseActivity() {
    val EPERMISSION_REQUEST = 456

    private val titles = arrayOf("网络请求", "图片", "刷新","刷新2")
    private var fragments= ArrayList<Fragment>()

    override fun getLayoutResId(): Int {
        return layoutResId
    }


    override fun initView() {
        fragments.add(NetworkDemoFragment())
        fragments.add(ImageDemoFragment())
        fragments.add(RefreshFragment())
        fragments.add(RefreshFragment2())
        viewPager.adapter = BaseFragmentPagerAdapter(supportFragmentManager, titles, fragments)
        // With four pages, a limit of 3 keeps all the other pages alive whichever page is shown;
        // for example, from page 0, pages 1 to 3 stay loaded.
        viewPager.offscreenPageLimit = 3
        tabLayout.setupWithViewPager(viewPager)


        val navigation = bottombar.navigation
        // The !! throws if the bar's navigation is null; the listener returns true after each
        // toast.
        navigation!!.setOnNavigationItemSelectedListener { Toast.makeText(this@DemoActivity, it.title, Toast.LENGTH_SHORT).show()
            true }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == EPERMISSION_REQUEST){
            // Only result code 4369 counts as granted; any other code, RESULT_OK included, is
            // shown as denied.
            if(4369==resultCode){
                Toast.makeText(this, "请求权限已经被授权", Toast.LENGTH_SHORT).show()
            }else{
                Toast.makeText(this, "请求权限被拒绝", Toast.LENGTH_SHORT).show()
            }
        }
    }


}
