/*
 * Shows one day of an advance-payment task and lets the user check a shop name, attach a payment
 * screenshot and submit the order number and amount. initView reads the task id and day from the
 * intent and calls getDetail. Its success handler stores the record in bean, derives showPay and
 * calls refreshView, which fills the screen and builds the per-day image grids through
 * refreshImageData. onClick handles taps. Photos picked through the base class come back in
 * onTakeSuccess and are uploaded, and the returned URL is kept in imgPayUrl for the final submit.
 * Each request is bound to the DESTROY event, so its callbacks stop once the activity is
 * destroyed.
 */
package com.miritra.ui.task.payment

import android.app.Activity
import android.graphics.Color
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Toast

import com.miritra.R
import com.miritra.api.OrderApi
import com.miritra.base.BaseTakePhotoActivity
import com.miritra.base.expand.formatMoney
import com.miritra.base.expand.gone
import com.miritra.base.expand.loadImg
import com.miritra.base.expand.setVisible
import com.miritra.base.expand.showToast
import com.miritra.base.network.ApiClient
import com.miritra.base.network.basebean.ResponseBaseWrapper
import com.miritra.base.network.databean.RequestCallback
import com.miritra.base.network.nativebean.ApiResponse
import com.miritra.base.widget.TaskItemView
import com.miritra.bean.PaymentTaskStartData
import com.miritra.tool.ExampleUrlUtil
import com.miritra.tool.UpdateLoadImagesTool
import com.miritra.util.EUtil
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler
import kotlinx.android.synthetic.main.activity_my_payment_start_detail.*

import java.io.File

/**
 * 我的任务—垫付任务详情
 */
class MyPaymentTaskStartDetailActivity(private val layoutResId: Int = R.layout.activity_my_payment_start_detail)
    : BaseTakePhotoActivity() {

    /**
     * Task id from the "id" extra. initView closes the screen when it is null, and the later id!!
     * calls rely on that check.
     */
    var id: String? = null
    /**
     * True only when the loaded record has isLastDay equal to 1. It picks the tip text, shows the
     * payment section, and makes submit require a screenshot, an order number and an amount.
     */
    var showPay = false
    /**
     * Day from the "day" extra. -1 means the extra was missing, and initView rejects it.
     */
    var day = -1
    /**
     * Copied from the record in refreshView. The values 1, 3 and 4 make the submit button visible.
     */
    var status = -1
    var bean: PaymentTaskStartData.PayEntitySubViewBean? = null
    /**
     * URL of the payment screenshot, taken from the server record or from a new upload. While
     * empty, submit is refused when showPay is true.
     */
    var imgPayUrl = ""

    override fun getLayoutResId(): Int {
        return layoutResId
    }

    override fun initView() {
        setLeftBack()
        id = intent.getStringExtra("id")
        day = intent.getIntExtra("day", -1)
        // A missing id or day shows a toast and finishes before any request is made.
        if (id == null || day == -1) {
            showToast("任务不存在")
            finish()
            return
        }
        getDetail()
    }

    private fun refreshView() {
        // A local copy of bean lets the rest of the method use it without null checks.
        val bean = this.bean ?: return
        status = bean.status
        // The timer gets countDownTime times 1000 as a Long, so a value of 90 starts it at 90000.
        countDownView.start(bean.countDownTime * 1000L)
        // When the countdown runs out, the caller receives RESULT_OK and the screen closes whether
        // or not anything was submitted.
        countDownView.setOnCountdownEndListener {
            setResult(Activity.RESULT_OK)
            showToast("任务超时")
            finish()
        }
        tvTaskNO.text = "任务编号:${bean.no}"
        imgGoods1.loadImg(bean.skuMainImage, R.drawable.img_def)
        imgGoods2.loadImg(bean.skuMainLongImage, R.drawable.img_def)
        tvBuyQuantity.text = bean.orderQty
        tvSearchPrice.text = bean.showPrice.formatMoney()
        tvType.text = bean.attrValue
        tvLeaveMessage.text = bean.remark
        itemCheckShopName.showTextViewExampleTip(View.OnClickListener { ExampleUrlUtil.getData(this, "checkStoreName") }, "[查看如何操作]")
        tvShopName.text = bean.shopName
        etShopName.setText(bean.commitShopName)
        // The last-day tip is used only when showPay is set, which getDetail does before it calls
        // this method.
        val tip = if (showPay) R.string.payment_start_last_tip else R.string.payment_start_tip
        wvTip.loadDataWithBaseURL(null, getString(tip), "text/html", "utf-8", null)
        // The ADVANCE_PRICE placeholder in the HTML resource is replaced with the formatted
        // advanceCost before the HTML is loaded.
        val payTip = getString(R.string.payment_pay_tip).replace("ADVANCE_PRICE", bean.advanceCost.formatMoney())
        wvPayTip.loadDataWithBaseURL(null, payTip, "text/html", "utf-8", null)
        // This must come after status is set above, because refreshImageData uses status to decide
        // whether submit is visible.
        refreshImageData()
        //返回回来的数据填充服务端返回数据
        if (!bean.paymentImageUrl.isNullOrEmpty()) {
            imgPayUrl = bean.paymentImageUrl!!
            imgPay.loadImg(imgPayUrl, R.drawable.img_def)
        }
        if (!bean.taobaoNo.isNullOrEmpty()) {
            etOrderNum.setText(bean.taobaoNo)
        }
        if (!bean.expressAccount.isNullOrEmpty()) {
            etPaymentMoney.setText(bean.expressAccount)
        }
    }

    /**
     * Returns at once when dayDatas is null, and then submit and payment section visibility are
     * left as they were. Otherwise, for each day entry it appends a titled TaskItemView and, when
     * the entry has sub-items, an image grid followed by a divider.
     */
    private fun refreshImageData() {
        if (bean!!.dayDatas == null) return
        tvSubmit.setVisible(status == 1 || status == 3 || status == 4)
        llPay.setVisible(showPay)
        val dataList = bean!!.dayDatas!!
        for (i in 0 until dataList.size) {
            val data = dataList[i]
            val itemView = TaskItemView(this)
            itemView.setTitle(data.name)
            itemView.showTextViewExampleTip(View.OnClickListener {
                // The example link depends on row position: row 0 opens "buyAccountComfire", row 1
                // "otherModel", and any later row "masterBrowModel". With four rows, rows 2 and 3
                // both open "masterBrowModel".
                when (i) {
                    0 -> ExampleUrlUtil.getData(this, "buyAccountComfire")
                    1 -> ExampleUrlUtil.getData(this, "otherModel")
                    else -> ExampleUrlUtil.getData(this, "masterBrowModel")
                }
            }, "[查看操作]")
            itemView.hideFullLine()
            llImgDays.addView(itemView)
            if (data.payEntitySubItemViews != null) {
                //生成图片item列表
                val imgRv = RecyclerView(this)
                // Three columns, so seven images fill three rows, the last holding one image.
                imgRv.layoutManager = GridLayoutManager(this, 3)
                val mAdapter = MyPaymentTaskImgItemAdapter(data.payEntitySubItemViews!!)
                imgRv.adapter = mAdapter
                imgRv.setBackgroundColor(Color.WHITE)
                mAdapter.setOnItemChildClickListener { _, _, _ -> }
                llImgDays.addView(imgRv)
                val lineView = View(this)
                lineView.setBackgroundResource(R.color.color_background)
                // The divider is added with MATCH_PARENT width and a height of 2 pixels.
                llImgDays.addView(lineView, android.view.ViewGroup.LayoutParams.MATCH_PARENT, 2)
            }
        }
    }

    fun onClick(view: View) {
        // Until a record has loaded, any tap only retries the detail request.
        if (bean == null) {
            getDetail()
            return
        }
        when (view.id) {
            R.id.tvPaymentMoneyTip -> ExampleUrlUtil.getData(this, "actualCushionAmount")
        //垫支付金额问号点
            R.id.tvOrderNumTip -> ExampleUrlUtil.getData(this, "alipayShopOrderNo")
        //商户订单点击
            R.id.tvShopNameTip -> ExampleUrlUtil.getData(this, "checkStoreName")
        //验证店铺名称
            R.id.imgGoods1 -> {//商品主图
                if (bean!!.skuMainImage.isNullOrEmpty()) return
                iwHelper = EUtil.showImgs(this, arrayListOf(bean!!.skuMainImage!!))
            }
            R.id.imgGoods2 -> {//商品副图
                if (bean!!.skuMainLongImage.isNullOrEmpty()) return
                iwHelper = EUtil.showImgs(this, arrayListOf(bean!!.skuMainLongImage!!))
            }
            R.id.imgPay -> showCameraPhotoDialog(view.id)
            R.id.llCopyRemark -> EUtil.copyTxt(bean!!.remark, this)
            R.id.llCopy -> EUtil.copyTxt(bean!!.no, this)
            R.id.tvSubmit -> {//提交
                val orderNum = etOrderNum.text
                val paymentMoney = etPaymentMoney.text
                // The three checks run only on the last day. On other days the order number and
                // amount are sent as typed, even if empty.
                if (showPay) {
                    if (imgPayUrl.isEmpty()) {
                        Toast.makeText(this, "请上传支付宝截图", Toast.LENGTH_SHORT).show()
                        return
                    }
                    if (orderNum.isNullOrEmpty()) {
                        Toast.makeText(this, "请输入支付宝商户订单号", Toast.LENGTH_SHORT).show()
                        return
                    }
                    if (paymentMoney.isNullOrEmpty()) {
                        Toast.makeText(this, "请按实际付垫付金额输入", Toast.LENGTH_SHORT).show()
                        return
                    }
                }
                commitPaymentTask(orderNum.toString(), paymentMoney.toString())
            }
            R.id.tvCheck -> {//验证店铺名称
                val shopName = etShopName.text
                // An empty shop name stops here. Otherwise the typed name is sent to the server.
                if (shopName.isNullOrEmpty()) {
                    Toast.makeText(this, "请输入店铺名称", Toast.LENGTH_SHORT).show()
                    return
                }
                checkStoreName(shopName = shopName.toString())
            }
        }
    }

    private fun getDetail() {
        val api = ApiClient.instance.retrofit.create(OrderApi::class.java)
        // The request needs both the day and the id that initView validated.
        val observable = api.getAdvancePaymentStarDetail(day, id!!)
                .compose(NetworkScheduler.compose())
        observable.bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<PaymentTaskStartData>(this) {
                    override fun success(data: PaymentTaskStartData?) {
                        bean = data!!.payEntitySubView
                        // The whole screen's mode depends on this one flag: 1 means last day, any
                        // other value does not.
                        showPay = bean!!.isLastDay == 1
                        refreshView()
                    }

                    override fun failure(statusCode: String?, msg: String?) {
                        showToast(msg!!)
                    }
                })
    }

    /**
     * 验证店铺名称
     */
    private fun checkStoreName(shopName: String) {
        val api = ApiClient.instance.retrofit.create(OrderApi::class.java)
        // On success the toast shows the server's msg text, so the outcome of the check comes from
        // that message.
        val observable = api.checkStoreName(id!!, day, shopName)
                .compose(NetworkScheduler.compose())
        observable.bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : ApiResponse<ResponseBaseWrapper>(this) {
                    override fun success(data: ResponseBaseWrapper) {
                        Toast.makeText(this@MyPaymentTaskStartDetailActivity, data.msg!!,
                                Toast.LENGTH_SHORT).show()
                    }

                    override fun failure(statusCode: String?, msg: String?) {
                        showToast(msg!!)
                    }
                })
    }

    /**
     * 提交代付任务
     */
    private fun commitPaymentTask(orderNo: String, paymentPayMoney: String) {
        val api = ApiClient.instance.retrofit.create(OrderApi::class.java)
        // Sends the screenshot URL and the typed order number and amount. The shop name comes from
        // the loaded record, not from the etShopName input.
        val observable = api.commitPaymentTask(id!!, day, imgPayUrl,
                bean!!.shopName, orderNo, paymentPayMoney)
                .compose(NetworkScheduler.compose())
        observable.bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<Any?>(this) {
                    // After a successful submit, the button is hidden, RESULT_OK is set and the
                    // screen closes.
                    override fun success(data: Any?) {
                        tvSubmit.gone()
                        setResult(Activity.RESULT_OK)
                        Toast.makeText(this@MyPaymentTaskStartDetailActivity, "提交成功", Toast.LENGTH_SHORT).show()
                        finish()
                    }

                    override fun failure(statusCode: String?, msg: String?) {
                        showToast(msg!!)
                    }
                })
    }

    /**
     * photoRequestCode is not checked, and only the first returned path is used. Nothing happens
     * for an empty list.
     */
    override fun onTakeSuccess(photoRequestCode: Int, resultList: List<String>) {
        if (resultList.isNotEmpty()) {
            //上传图片
            val file = File(resultList[0])
            // The photo is read and encoded as Base64, because the upload helper takes that string
            // rather than the file.
            val base64Code = EUtil.fileToBase64(file)
            UpdateLoadImagesTool.uploadImages(this, object : UpdateLoadImagesTool.OnCompleteListener {
                override fun onUploadSuccess(imgUrl: String) {
                    // The new URL replaces any earlier screenshot, including one prefilled from
                    // the server, and the next submit sends it.
                    imgPayUrl = imgUrl
                    imgPay.loadImg(imgPayUrl, R.drawable.img_def)
                }

            }, base64Code!!)
        }
    }
}
