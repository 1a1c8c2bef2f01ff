/*
 * Shows the details of one Taobao buyer account, fetched by id, and then either keeps the screen
 * read-only or sends the user to the edit screen, depending on review status. initView reads the
 * "id" extra and wires the two update entries. Every onResume refetches through getAccountInfo,
 * whose success stores bean and calls refreshView; refreshView fills the items and images, then
 * acts on the status. Click handlers refetch instead of acting while bean is still null.
 */
package com.miritra.ui.user.account

import android.content.Intent
import android.view.View
import android.widget.Toast

import com.miritra.R
import com.miritra.api.UserInfoApi
import com.miritra.base.BaseTakePhotoActivity
import com.miritra.base.expand.loadImg
import com.miritra.base.network.ApiClient
import com.miritra.base.network.databean.RequestCallback
import com.miritra.bean.TaobaoAccountDetailData
import com.miritra.tool.ExampleUrlUtil
import com.miritra.util.DialogUtils
import com.miritra.util.EUtil
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler
import kotlinx.android.synthetic.main.activity_taobao_account_detail.*

class TaobaoAccountDetailActivity(private val layoutResId: Int = R.layout.activity_taobao_account_detail) : BaseTakePhotoActivity() {

    //淘宝号 性别  年龄 调皮值 品质商品 购物标签 淘宝后四位订单号
    var bean: TaobaoAccountDetailData.TaobaoAcountViewBean? = null
    // Filled from the "id" extra in initView; both requests and the edit-screen redirect send it.
    var id: String = ""
    private var arrayRating: Array<String>
    private var arrayAge: Array<String>

    // Label tables for the 1-based codes from the server; refreshView subtracts one, so age 1
    // shows "0-17岁" and qualityRating 6 shows "钻号以上".
    init {
        this.arrayRating = arrayOf("1心", "2心", "3心", "4心", "5心", "钻号以上")
        this.arrayAge = arrayOf("0-17岁", "18-24岁", "25-29岁", "30-34岁", "35-39岁", "40+岁")
    }

    override fun getLayoutResId(): Int = layoutResId

    override fun initView() {
        setLeftBack()
        id = intent.getStringExtra("id")
        showToUpdate()

    }

    // Refetching on every resume lets the screen show values changed on the update screens once
    // the user comes back.
    override fun onResume() {
        super.onResume()
        getAccountInfo()
    }

    override fun onTakeSuccess(photoRequestCode: Int, resultList: List<String>) {
    }

    // Tip labels open example content through ExampleUrlUtil, keyed by name; while bean is null,
    // any click here only triggers a refetch.
    fun onClick(view: View) {
        if (null != bean) {
            when (view.id) {
                R.id.tvTaobaoImg1Tip -> ExampleUrlUtil.getData(this, "imageUrlCenten")
                R.id.tvTaobaoImg2Tip -> ExampleUrlUtil.getData(this, "imageUrlTaobaoUrl")
                R.id.tvTaobaoImg3Tip -> ExampleUrlUtil.getData(this, "imageUrlManageUrl")
                R.id.tvTaobaoImg4Tip -> ExampleUrlUtil.getData(this, "imageUrlAlipayUrl")
                R.id.tvBuyAccountTip -> ExampleUrlUtil.getData(this, "bingTaobaoAcount")
                R.id.tvSubmit -> updateTaobaoAccount()
            }
        } else {
            getAccountInfo()
        }
    }

    private fun refreshView() {
        if (null == bean) return
        bean!!.let {
            itemAccount.setInfoGray(it.acount)
            itemSex.setInfoGray(it.sex)
            // Codes of zero or below leave the item untouched; age 3 reads index 2, "25-29岁".
            if (it.age > 0)
                itemAge.setInfoGray(arrayAge[it.age - 1])
            itemNaughty.setInfoGray(it.mischievousValue)
            if (it.qualityRating > 0)
                itemCredit.setInfoGray(arrayRating[it.qualityRating - 1])
            itemTags.setInfoGray(it.shopingLable)
            itemNum.setInfoGray(it.orderNoEndFour)

            // Each image loads only when its URL is non-empty, with img_def as placeholder; the
            // tap listener reads bean when tapped, so after a refetch it opens the newest URL in
            // the viewer held by iwHelper.
            if (!it.imageUrlCenten.isNullOrEmpty()) {
                img1.loadImg(it.imageUrlCenten, R.drawable.img_def)
                img1.setOnClickListener {
                    iwHelper = EUtil.showImgs(this, arrayListOf(bean?.imageUrlCenten!!))
                }
            }

            if (!it.imageUrlTaobao.isNullOrEmpty()) {
                img2.loadImg(it.imageUrlTaobao, R.drawable.img_def)
                img2.setOnClickListener {
                    iwHelper = EUtil.showImgs(this, arrayListOf(bean?.imageUrlTaobao!!))
                }
            }

            if (!it.imageUrlManage.isNullOrEmpty()) {
                img3.loadImg(it.imageUrlManage, R.drawable.img_def)
                img3.setOnClickListener {
                    iwHelper = EUtil.showImgs(this, arrayListOf(bean?.imageUrlManage!!))
                }
            }

            if (!it.imageUrlAlipay.isNullOrEmpty()) {
                img4.loadImg(it.imageUrlAlipay, R.drawable.img_def)
                img4.setOnClickListener {
                    iwHelper = EUtil.showImgs(this, arrayListOf(bean?.imageUrlAlipay!!))
                }
            }

            // Statuses 0 and 2 redirect to the edit screen and close this one; statuses 1, 3 and 4
            // stay here with submit hidden; any other value leaves the status item and submit
            // button as they were.
            when (it.status) {
                0 -> reviewStatus() //审核中
                1 -> passStatus() //通过
                2 -> noPassEditStatus() //未通过可修改
                3, 4 -> sealStatus(it.status) // 3永久封号   4封号七天
            }
        }
    }

    //调皮值  品质等级
    private fun showToUpdate() {
        // Each entry opens its own update screen with the account name and current value; without
        // bean it refetches instead.
        itemNaughty.showToUpdate(View.OnClickListener {
            if (null != bean) {
                this.startActivity(Intent(this, UpdateNaughtyValueActivity::class.java)
                        .putExtra("taobaoAccount", bean!!.acount)
                        .putExtra("naughtyValue", bean!!.mischievousValue))
            } else getAccountInfo()
        })
        itemCredit.showToUpdate(View.OnClickListener {
            if (null != bean) {
                this.startActivity(Intent(this, UpdateCreditValueActivity::class.java)
                        .putExtra("taobaoAccount", bean!!.acount).putExtra("qualityRating", bean!!.qualityRating))
            } else getAccountInfo()
        })
    }

    // The status text is set, but the screen finishes at once and hands the same id to the edit
    // screen.
    private fun reviewStatus() {
        itemStatus.setInfoPink("审核中")
        tvSubmit.visibility = View.GONE
        startActivity(Intent(this, TaobaoAccountDetailEditActivity::class.java).putExtra("id", id))
        finish()
    }

    private fun passStatus() {
        itemStatus.setInfoPink("审核通过")
        tvSubmit.visibility = View.GONE
    }

    // The reason listener is attached before finishing, although this screen closes right after
    // the redirect.
    private fun noPassEditStatus() {
        itemStatus.setInfoPink("审核未通过")
        itemStatus.addOrderReviewReasonClickListener(View.OnClickListener {
            showReasonDialog()
        })
        startActivity(Intent(this, TaobaoAccountDetailEditActivity::class.java).putExtra("id", id))
        finish()
    }

    private fun sealStatus(status: Int) {
        // Status 3 means a permanent ban; any other value passed here, in practice 4, shows the
        // seven-day ban.
        itemStatus.setInfoPink(if (status == 3) "永久封号" else "封号7天")
        itemStatus.addOrderReviewReasonClickListener(View.OnClickListener {
            showReasonDialog()
        })
        tvSubmit.visibility = View.GONE
    }

    // Resends every field of bean unchanged, together with id; it is reached only from onClick
    // after the null check on bean.
    private fun updateTaobaoAccount() {
        val observable = ApiClient.instance.retrofit.create(UserInfoApi::class.java).updateTaobaoAccount(
                id, bean!!.acount, bean!!.sex, bean!!.age, bean!!.mischievousValue,
                bean!!.qualityRating, bean!!.shopingLable, bean!!.orderNoEndFour, bean!!.imageUrlCenten,
                bean!!.imageUrlTaobao, bean!!.imageUrlManage, bean!!.imageUrlAlipay
        ).compose(NetworkScheduler.compose())
        // The subscription is dropped on DESTROY; success shows a toast and closes the screen.
        observable.bindUntilEvent(this, ActivityEvent.DESTROY).subscribe(object : RequestCallback<Any>(this) {
            override fun success(data: Any?) {
                Toast.makeText(this@TaobaoAccountDetailActivity, "提交成功", Toast.LENGTH_SHORT).show()
                this@TaobaoAccountDetailActivity.finish()
            }

            override fun failure(statusCode: String?, msg: String?) {
                Toast.makeText(this@TaobaoAccountDetailActivity, msg!!, Toast.LENGTH_SHORT).show()
            }
        })
    }

    // bean is replaced with the response's taobaoAcountView, which may be null, and in that case
    // refreshView does nothing.
    private fun getAccountInfo() {
        //获取淘宝账号详情
        val getBuyerInfoObservable = ApiClient.instance.retrofit.create(UserInfoApi::class.java).getTaobaoAccountInfo(id)
                        .compose(NetworkScheduler.compose())
        getBuyerInfoObservable.bindUntilEvent(this, ActivityEvent.DESTROY).subscribe(object : RequestCallback<TaobaoAccountDetailData>(this) {
                    override fun success(data: TaobaoAccountDetailData?) {
                        bean = data?.taobaoAcountView
                        refreshView()
                    }

                    override fun failure(statusCode: String?, msg: String?) {
                        Toast.makeText(this@TaobaoAccountDetailActivity, msg!!, Toast.LENGTH_SHORT).show()
                    }
                })
    }

    private fun showReasonDialog() {
        // Shows bean's reason in a dialog with a single confirm button; it is reached only from
        // the status item after refreshView has run with a bean.
        DialogUtils.showDialog(this, false, "", bean!!.reason, null, "确定", null)
    }
}
