/*
 * Hosts five tab fragments under a bottom navigation bar and tracks the visible one in
 * nowFragment. A fragment is added to the container the first time its tab is chosen, and after
 * that it is only hidden or shown. Start-up, resume and every tab selection refresh user info
 * through UserInfoHelp and poll notices through NoticeDialogUpdateHelper. EventBus handlers update
 * the badge counts, fetch the profile again and send the user to login on logout. getNoticeMsg
 * dereferences noticeDialogUpdateHelp with !!, so initView must have run before it is called.
 */
package com.miritra.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.FragmentTransaction
import android.view.MenuItem
import android.widget.Toast

import com.miritra.R
import com.miritra.api.UserInfoApi
import com.miritra.base.BaseActivity
import com.miritra.base.BaseFragment
import com.miritra.base.expand.encodeMd5
import com.miritra.base.network.ApiClient
import com.miritra.base.network.databean.RequestCallback
import com.miritra.bean.AppUserBean
import com.miritra.event.LoginOutEvent
import com.miritra.event.RefreshUserInfoEvent
import com.miritra.event.UpdateUserInfoEvent
import com.miritra.tool.NoticeDialogUpdateHelper
import com.miritra.ui.complaint.ComplaintMainFragment
import com.miritra.ui.home.HomeMainFragment
import com.miritra.ui.login.LoginActivity
import com.miritra.ui.notice.NoticeMainFragment
import com.miritra.ui.task.TaskMainFragment
import com.miritra.ui.user.UserMainFragment
import com.miritra.util.UserInfoHelp
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler

import kotlinx.android.synthetic.main.home_activity.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeActivity(private val layoutResId: Int = R.layout.home_activity) : BaseActivity() {

    /**
     * Holds only the most recent transaction; a new one is begun for each switch because a
     * committed transaction cannot be reused.
     */
    private  var fragmentTransaction: FragmentTransaction? = null
    /**
     * Index order matches the navigation handler: 0 home, 1 task, 2 complaint, 3 notice, 4 user.
     */
    private  var fragments  = ArrayList<BaseFragment>()
    private  var nowFragment: BaseFragment? = null
    /**
     * Time of the last back press that showed the exit toast; 0 means there has been none yet.
     */
    private  var mExitTime: Long = 0
  private var noticeDialogUpdateHelp:NoticeDialogUpdateHelper? = null
    override fun getLayoutResId(): Int = layoutResId

    @SuppressLint("ShowToast")
    override fun initView() {
        noticeDialogUpdateHelp = NoticeDialogUpdateHelper()
        registerEventBus()
        fragments.add(HomeMainFragment())
        fragments.add(TaskMainFragment())
        fragments.add(ComplaintMainFragment())
        fragments.add(NoticeMainFragment())
        fragments.add(UserMainFragment())

        // 初始化Fragment页面
        nowFragment = fragments[0]
        // Only the home fragment is added at start-up; the others are added lazily by
        // switchFragment.
        fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction!!.add(R.id.fl_content,fragments[0]).commitAllowingStateLoss()
        // 底部导航栏
        bottombar.navigation!!.
                setOnNavigationItemSelectedListener(object :BottomNavigationView.OnNavigationItemSelectedListener{
                    override fun onNavigationItemSelected(item: MenuItem): Boolean {
                        // Notices are polled on every selection, even when the current tab is
                        // selected again.
                        getNoticeMsg()
                        when (item.itemId) {
                            R.id.navigation_home -> {
                                switchFragment(nowFragment!!,fragments[0])
                            }
                            R.id.navigation_task -> {
                                switchFragment(nowFragment!!,fragments[1])
                            }
                            R.id.navigation_complaint -> {
                                switchFragment(nowFragment!!,fragments[2])
                            }
                            R.id.navigation_notice -> {
                                switchFragment(nowFragment!!,fragments[3])
                            }
                            R.id.navigation_user -> {
                                switchFragment(nowFragment!!,fragments[4])
                            }
                        }
                        // Returning true makes the bar show the tapped item as selected.
                        return true
                    }
                })
        UserInfoHelp.updateUserInfo()
        noticeDialogUpdateHelp!!.getUpdateInfoMsg(this)
        test()
    }

    /**
     * 切换fragment
     */
    @SuppressLint("CommitTransaction")
    private fun switchFragment(fromFragment: BaseFragment, toFragment: BaseFragment) {
        // Selecting the tab that is already visible skips the transaction, but user info is still
        // refreshed at the end.
        if (nowFragment != toFragment) {
            fragmentTransaction=supportFragmentManager.beginTransaction()
            // On a first visit the fragment is added; on later visits it is shown, and only those
            // already-added fragments get callRefreshView.
            if (!toFragment.isAdded) {
                fragmentTransaction!!.hide(fromFragment).add(R.id.fl_content, toFragment).commitAllowingStateLoss()
            } else {
                fragmentTransaction!!.hide(fromFragment).show(toFragment).commitAllowingStateLoss()
                toFragment.callRefreshView()
            }
            nowFragment = toFragment
        }
        UserInfoHelp.updateUserInfo()
    }

    /**
     * 跳转到通知公告页面
     */
    fun toNoticeFragment(){
        // Setting selectedItemId triggers the navigation listener, which switches to fragments[3]
        // the same way a tap would.
        bottombar.navigation!!.selectedItemId = bottombar.navigation!!.menu.getItem(3).itemId
    }

    override fun onResume() {
        super.onResume()
        getNoticeMsg()
        UserInfoHelp.updateUserInfo()
    }

    /**
     * Runs five notice requests in a row; getOrderCancelMsg is called twice, once with 8 and once
     * with 9.
     */
    private fun getNoticeMsg(){
        noticeDialogUpdateHelp!!.updateForceInfoMsg(this)
        noticeDialogUpdateHelp!!.getFastOrderMsg(this)
        noticeDialogUpdateHelp!!.getFastCommentMsg(this)
        noticeDialogUpdateHelp!!.getOrderCancelMsg(this,8)
        noticeDialogUpdateHelp!!.getOrderCancelMsg(this,9)
    }

    /**
     * 刷新消息总条数显示
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshMsgView(event:RefreshUserInfoEvent?){
        // Badges are read from the cached user info, so the event itself carries no data used
        // here.
        val bean = UserInfoHelp.userInfo

        bottombar.setTaskMsgCount(bean.receviceTaskQty)
        bottombar.setNoticeMsgCount(bean.newToicQty)
        bottombar.setComplaintMsgCount(bean.appendCenterQty)
    }

    /**
     * 更新用户信息
     */
    @Suppress("LocalVariableName")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getUserInfo(event:UpdateUserInfoEvent){
        // Fetches the profile again using the stored mobile number and the MD5 of the stored
        // password; encodeMd5 returning null would throw at the !!.
        val USER_MOBILE = UserInfoHelp.getUserMobile()
        val USER_PASSWORD = UserInfoHelp.getUserPassword()
        ApiClient.instance
                .retrofit
                .create(UserInfoApi::class.java)
                .getUserInfo(USER_MOBILE, encodeMd5(USER_PASSWORD)!!)
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<AppUserBean>(null) {
                    // A null body would throw at data!!; failures are ignored, which leaves the
                    // cached info as it was.
                    override fun success(data: AppUserBean?) {
                        UserInfoHelp.setUserInfo(data!!.appUserView)
                    }

                    override fun failure(statusCode: String?, msg: String?) {
                    }
                })
    }

    /**
     * 登出事件处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginOut(event:LoginOutEvent){
        // A fresh HomeActivity is started with LoginActivity above it, so after login the user
        // lands on a new home screen while this instance finishes.
        this.startActivity(Intent(this, HomeActivity::class.java))
        this.startActivity(Intent(this,LoginActivity::class.java))
        this.finish()
    }



    /**
     * 二次点击退出
     */

    override fun onBackPressed() {
        // For example, a first press at t=0 shows the toast; a second press at 1500 ms ends the
        // process, while one at 2500 ms only shows the toast again and resets the timer.
        if (System.currentTimeMillis() -  mExitTime > 2000) {
            val toast = Toast.makeText(this@HomeActivity, "再按一次退出程序", Toast.LENGTH_SHORT)
            toast.show()
            mExitTime = System.currentTimeMillis()
        } else {
            System.exit(0)
        }
    }

    private fun test(){
    }
}
