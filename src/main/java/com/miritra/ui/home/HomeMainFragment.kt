/*
 * Home screen fragment that shows the user's coin and capital balances, three income figures, the
 * notice title and three badge counts, all read from UserInfoHelp.userInfo, and opens other
 * screens when its tiles are tapped. initView sets up pull-to-refresh and draws once straight
 * away. refreshView also handles each RefreshUserInfoEvent on the main thread, stopping the
 * refresh spinner and redrawing every field from the cached user info. onViewClick maps each bound
 * view id to its navigation.
 */
package com.miritra.ui.home

import android.content.Intent
import android.view.View
import android.widget.TextView

import butterknife.BindView
import butterknife.OnClick

import com.miritra.R
import com.miritra.base.BaseFragment
import com.miritra.base.expand.formatMoney
import com.miritra.base.expand.setVisible
import com.miritra.event.RefreshUserInfoEvent
import com.miritra.tool.LinkServiceTool
import com.miritra.ui.HomeActivity
import com.miritra.ui.home.advance.AdvancePaymentActivity
import com.miritra.ui.home.autoorder.AutoOrderActivity
import com.miritra.ui.home.exam.ExamMainActivity
import com.miritra.ui.home.flow.FlowTaskActivity
import com.miritra.ui.home.guid.GuidActivity
import com.miritra.ui.home.invite.InviteActivity
import com.miritra.ui.home.problem.CommonProblemActivity
import com.miritra.ui.task.ask.MyAskTaskListActivity
import com.miritra.ui.user.gold.GoldMainActivity
import com.miritra.util.UserInfoHelp
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeMainFragment : BaseFragment() {

    @BindView(R.id.tvMyGold) lateinit var tvMyGold: TextView //我的金币
    @BindView(R.id.tvMyCapital) lateinit var tvMyCapital: TextView //我的本金
    @BindView(R.id.tvTodayEstimatedIncome) lateinit var tvTodayEstimatedIncome: TextView//今日预估收入
    @BindView(R.id.tvPendingIncome) lateinit var tvPendingIncome: TextView//待完成总收入
    @BindView(R.id.tvNoReturnMoney) lateinit var tvNoReturnMoney: TextView //未收回款
    @BindView(R.id.tvFlowTaskMsg) lateinit var tvFlowTaskMsg: TextView //流水任务 消息
    @BindView(R.id.tvAdvancePaymentTaskMsg) lateinit var tvAdvancePaymentTaskMsg: TextView //垫付任务 消息
    @BindView(R.id.tvEveryoneAsksMsg) lateinit var tvEveryoneAsksMsg: TextView //大家问 消息
    @BindView(R.id.tvNoticeTitle) lateinit var tvNoticeTitle: TextView //公告 title
    @BindView(R.id.llNotice) lateinit var llNotice: View //公告查看全部
    @BindView(R.id.smartRefreshLayout) lateinit var smartRefreshLayout: SmartRefreshLayout //下拉刷新


    override fun getLayoutResId() = R.layout.fragment_home_main

    override fun initView() {
        registerEventBus()
        //刷新
        smartRefreshLayout.setOnRefreshListener {
            // The listener does not stop the spinner itself; finishRefresh is only called in
            // refreshView, so the spinner keeps showing until refreshView next runs.
            UserInfoHelp.updateUserInfo()
        }
        // Called directly with null to fill the views from the cached user info at startup; the
        // event argument is never read, so null and a real event behave the same.
        refreshView(null)
    }

    /**
     * MAIN thread mode is needed because the handler writes to views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshView(event : RefreshUserInfoEvent?){
        //结束刷新
        smartRefreshLayout.finishRefresh()
        //获取用户信息
        val userInfo = UserInfoHelp.userInfo

        tvMyGold.text = userInfo.goldCount.formatMoney() //我的金币
        tvMyCapital.text = userInfo.myGold.formatMoney() //我的本金
        tvTodayEstimatedIncome.text = "今日预估收入 "+userInfo.todayAmount.formatMoney()//今日预估收入
        tvPendingIncome.text = "待完成总收入 "+userInfo.toBeDoneAmount.formatMoney()//待完成总收入
        tvNoReturnMoney.text = "未收回款 "+userInfo.noReturnAmount.formatMoney() //未收回款

        // Assigned as is with no fallback text.
        tvNoticeTitle.text = userInfo.noticeTitle //公告 title
        //跳转到公告列表
        llNotice.setOnClickListener {
            (activity as HomeActivity).toNoticeFragment()
        }
        //设置各消息数
        setMsgCount(tvFlowTaskMsg,userInfo.flowQty)
        setMsgCount(tvAdvancePaymentTaskMsg,userInfo.payQty)
        setMsgCount(tvEveryoneAsksMsg,userInfo.askAllTaskQty)

    }

    //设置消息数
    private fun setMsgCount(tv : TextView, count : Int){
        tv.setVisible(count>0)

        // Counts up to 99 are shown as digits, for example 42 shows "42", while 100 or more, for
        // example 250, shows "99+". A count of 0 still gets the text "0", but setVisible is passed
        // false.
        if(count < 100){
            tv.text = count.toString()
        }else{
            tv.text = "99+"
        }

    }

    /**
     * Each of the eleven ids listed here has a matching branch below. Every branch starts an
     * activity except llMainLink.
     */
    @OnClick(R.id.llHomeGold, R.id.llHomeCapital, R.id.llMainLink, R.id.llReward,
            R.id.llGuid, R.id.tvAutoOrders,R.id.rlAdvancePaymentTask, R.id.rlFlowTask,
            R.id.llExam,R.id.llProblem,R.id.tvEveryoneAsks)
    fun onViewClick(v: View) {
        when (v.id) {

            //流水任务
            R.id.rlFlowTask ->{
                startActivity(Intent(context, FlowTaskActivity::class.java))
            }
            //垫付任务
            R.id.rlAdvancePaymentTask -> {
                startActivity(Intent(context, AdvancePaymentActivity::class.java ))
            }

            //我的金币
            R.id.llHomeGold -> {
                // Gold and capital both open GoldMainActivity and are told apart only by the
                // "flag" extra: 1 here, 2 for capital.
                startActivity(Intent(context, GoldMainActivity::class.java)
                        .putExtra("flag",1))
            }
            //我的本金
            R.id.llHomeCapital -> {
                startActivity(Intent(context, GoldMainActivity::class.java)
                        .putExtra("flag",2))
            }

            //邀请
            R.id.llReward -> {
                startActivity(Intent(context, InviteActivity::class.java))
            }
            //新手指南
            R.id.llGuid -> {
                startActivity(Intent(context, GuidActivity::class.java))
            }
            //主管链接
            R.id.llMainLink -> {
                // activity!! throws if the fragment is detached, and the cast requires the host to
                // be an RxAppCompatActivity.
                LinkServiceTool.linkService(activity!! as RxAppCompatActivity,1)
            }

            //培训考试
            R.id.llExam -> {
                // isPassExam is read from UserInfoHelp when the tile is tapped, not taken from the
                // values last drawn by refreshView.
                startActivity(Intent(context, ExamMainActivity::class.java)
                        .putExtra("isPassExam",UserInfoHelp.userInfo.isPassExam))
            }
            //常见问题
            R.id.llProblem ->{
                startActivity(Intent(context, CommonProblemActivity::class.java))
            }

            //自动下单
            R.id.tvAutoOrders ->{
                startActivity(Intent(context, AutoOrderActivity::class.java))
            }

            //大家问
            R.id.tvEveryoneAsks ->{
                // Opens the task list with the "status" extra set to 1 and a fixed screen title.
                startActivity(Intent(context, MyAskTaskListActivity::class.java)
                        .putExtra("status",1)
                        .putExtra("title","提交问大家"))
            }
        }
    }
}
