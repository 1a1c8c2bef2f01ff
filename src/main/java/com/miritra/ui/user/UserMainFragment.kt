/*
 * The user's profile tab shows the cached user's avatar, nickname and two balances above three
 * grids of shortcut entries that open other screens. initView registers for EventBus, builds the
 * grids and wires pull-to-refresh to UserInfoHelp.updateUserInfo. It then paints the header once.
 * Later data arrives as a RefreshUserInfoEvent on the main thread in refreshView, which stops the
 * refresh spinner and repaints from UserInfoHelp.userInfo. Header taps go through onViewClick,
 * while grid taps are dispatched by matching each item's label text.
 */
package com.miritra.ui.user

import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import butterknife.BindView
import butterknife.OnClick

import com.miritra.R
import com.miritra.base.BaseFragment
import com.miritra.base.expand.formatMoney
import com.miritra.base.expand.loadImg
import com.miritra.bean.OperatingBean
import com.miritra.event.RefreshUserInfoEvent
import com.miritra.tool.LinkServiceTool
import com.miritra.ui.home.invite.InviteActivity
import com.miritra.ui.user.account.TaobaoAcccountMainActivity
import com.miritra.ui.user.details.UserDetailsMainActivity
import com.miritra.ui.user.feedback.FeedbackMainActivity
import com.miritra.ui.user.gold.FundsDetailActivity
import com.miritra.ui.user.gold.GoldMainActivity
import com.miritra.ui.user.gold.GoldWithdrawalActivity
import com.miritra.ui.user.gold.PrincipalWithdrawalActivity
import com.miritra.ui.user.help.HelpCenterActivity
import com.miritra.ui.user.huabei.HuabeiMainActivity
import com.miritra.ui.user.notice.NoticeActivity
import com.miritra.ui.user.order.OrderReviewMainActivity
import com.miritra.ui.user.setting.OrderSettingActivity
import com.miritra.ui.user.setting.SettingActivity
import com.miritra.util.UserInfoHelp
import com.ruffian.library.widget.RImageView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserMainFragment: BaseFragment() {
    /**
     * Handed to the base class through getLayoutResId.
     */
    private val layoutResId = R.layout.fragment_user_main
    override fun getLayoutResId() = layoutResId

    /**
     * These are bound from the layout by ButterKnife; being lateinit, reading one before binding
     * throws UninitializedPropertyAccessException.
     */
    @BindView(R.id.rvMyAccount) lateinit var rvMyAccount: RecyclerView
    @BindView(R.id.rvMyService) lateinit var rvMyService: RecyclerView
    @BindView(R.id.rvMyOpinion) lateinit var rvMyOpinion: RecyclerView
    @BindView(R.id.tvGold) lateinit var tvGold: TextView
    @BindView(R.id.tvCapital) lateinit var tvCapital: TextView
    @BindView(R.id.imgIcon) lateinit var imgIcon: RImageView
    @BindView(R.id.tvNickName) lateinit var tvNickName: TextView
    @BindView(R.id.smartUserMainRefreshLayout) lateinit var smartRefreshLayout: SmartRefreshLayout

    /**
     * Kept as fields so the click listeners can read the tapped item back; each is null until
     * initOperatingItem assigns it.
     */
    private var myAccountAdapter: OperatingItemAdapter? = null
    private var myServiceAdapter: OperatingItemAdapter? = null
    private var myOpinionAdapter: OperatingItemAdapter? = null

    override fun initView() {
        // Registering lets EventBus deliver RefreshUserInfoEvent to refreshView.
        registerEventBus()

        initOperatingItem()

        // This listener only requests fresh data and does not stop the spinner itself;
        // finishRefresh is called in refreshView.
        smartRefreshLayout.setOnRefreshListener {
            UserInfoHelp.updateUserInfo()
        }

        // Paints the cached user data right away; passing null is fine because refreshView never
        // reads its event.
        refreshView(null)
    }

    /**
     * Must run on the main thread because it writes to views. The event's contents are ignored,
     * and all values come from UserInfoHelp.userInfo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshView(event: RefreshUserInfoEvent?){
        // Runs on every update, including the first call from initView when no refresh is in
        // progress.
        smartRefreshLayout.finishRefresh()
        val userBean = UserInfoHelp.userInfo

        imgIcon.loadImg(userBean.headImage, R.drawable.img_def)
        tvNickName.text = userBean.nickName
        // tvGold shows goldCount and tvCapital shows myGold, each formatted through formatMoney.
        tvGold.text = userBean.goldCount.formatMoney()
        tvCapital.text = userBean.myGold.formatMoney()
    }

    /**
     * A single handler serves five header views and chooses its action by view id; unlisted ids do
     * nothing.
     */
    @OnClick(R.id.imgSetting, R.id.llGold, R.id.llCapital, R.id.tvLinkService, R.id.tvDetail)
    fun onViewClick(v: View){
        when(v.id){
            R.id.imgSetting -> startActivity(Intent(context, SettingActivity::class.java))
            // The host activity must be non-null and an RxAppCompatActivity; otherwise the !! or
            // the cast throws.
            R.id.tvLinkService -> LinkServiceTool.linkService(activity!! as RxAppCompatActivity,1)
            // llGold and llCapital open the same screen and differ only in the "flag" extra: 1
            // here, 2 for llCapital.
            R.id.llGold -> startActivity(Intent(context, GoldMainActivity::class.java).putExtra("flag", 1))
            R.id.llCapital -> startActivity(Intent(context, GoldMainActivity::class.java).putExtra("flag", 2))
            R.id.tvDetail -> startActivity(Intent(context, UserDetailsMainActivity::class.java))
        }
    }

    /*** 我的账号 | 我的服务 | 我的意见 */
    private fun initOperatingItem(){
        // These labels double as click keys in addOperatingClick, so a label changed here must
        // change there too. Otherwise the tap matches no branch and does nothing.
        myAccountAdapter = OperatingItemAdapter(arrayOf(
            OperatingBean("淘宝账号", R.drawable.center_taobaozhangbao_icon),
            OperatingBean("花呗认证", R.drawable.center_renzhen_icon),
            OperatingBean("接单设置", R.drawable.center_jiedan_icon),
            OperatingBean("接单复审", R.drawable.center_fusheng_icon)).asList())
        rvMyAccount.adapter = myAccountAdapter
        // With four columns, this grid's four items fill exactly one row.
        rvMyAccount.layoutManager = GridLayoutManager(context, 4)

        myServiceAdapter = OperatingItemAdapter(arrayOf(
            OperatingBean("资金明细", R.drawable.center_zijinmingxi_icon),
            OperatingBean("金币提现", R.drawable.center_benjintixian_icon),
            OperatingBean("本金提现", R.drawable.center_tixian_icon),
            OperatingBean("邀请明细", R.drawable.center_yaoqing_icon)).asList())
        rvMyService.adapter = myServiceAdapter
        rvMyService.layoutManager = GridLayoutManager(context, 4)

        myOpinionAdapter = OperatingItemAdapter(arrayOf(
            OperatingBean("公告中心", R.drawable.center_gonggao_icon),
            OperatingBean("帮助中心", R.drawable.center_help_icon),
            OperatingBean("意见反馈", R.drawable.center_yijian)).asList())
        rvMyOpinion.adapter = myOpinionAdapter
        // This grid has three items in four columns, so one cell of its row stays empty.
        rvMyOpinion.layoutManager = GridLayoutManager(context, 4)

        // Must come after all three adapters are assigned, because addOperatingClick dereferences
        // them with !!.
        addOperatingClick()
    }

    /*** 添加"我的账号"、"我的服务"、"我的意见"中的Item点击事件 */
    private fun addOperatingClick(){
        // The tapped position is mapped to its item, and the item's name picks the screen. A name
        // with no matching branch is ignored.
        myAccountAdapter!!.setOnItemClickListener { _, _, position ->
            when(myAccountAdapter!!.getItem(position)!!.name){
                "淘宝账号" -> startActivity(Intent(context, TaobaoAcccountMainActivity::class.java))
                "花呗认证" -> startActivity(Intent(context, HuabeiMainActivity::class.java))
                "接单设置" -> startActivity(Intent(context, OrderSettingActivity::class.java))
                "接单复审" -> startActivity(Intent(context, OrderReviewMainActivity::class.java))
            }
        }

        // Works the same way: the service labels map to the funds, withdrawal and invite screens.
        myServiceAdapter!!.setOnItemClickListener { _, _, position ->
            when(myServiceAdapter!!.getItem(position)!!.name){
                "资金明细" -> startActivity(Intent(context, FundsDetailActivity::class.java))
                "金币提现" -> startActivity(Intent(context, GoldWithdrawalActivity::class.java))
                "本金提现" -> startActivity(Intent(context, PrincipalWithdrawalActivity::class.java))
                "邀请明细" -> startActivity(Intent(context, InviteActivity::class.java))
            }
        }

        // Works the same way for the three items of the last grid.
        myOpinionAdapter!!.setOnItemClickListener { _, _, position ->
            when(myOpinionAdapter!!.getItem(position)!!.name){
                "公告中心" -> startActivity(Intent(context, NoticeActivity::class.java))
                "帮助中心" -> startActivity(Intent(context, HelpCenterActivity::class.java))
                "意见反馈" -> startActivity(Intent(context, FeedbackMainActivity::class.java))
            }
        }
    }
}
