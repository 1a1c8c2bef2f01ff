/*
 * Lets the user view and re-submit the details of one Taobao account, identified by the "id"
 * intent extra. initView reads the id and fetches the account. The success callback copies sex,
 * age and rating into fields, then refreshView fills the form, and refreshStatus may hand off to
 * TaobaoAccountDetailActivity and close this screen. Clicks, bottom-sheet pickers and photo
 * uploads all write the same private fields, and commitInfo checks those fields plus three text
 * inputs before sending everything in one update call.
 */
package com.miritra.ui.user.account

import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import com.miritra.App
import com.miritra.R
import com.miritra.api.UserInfoApi
import com.miritra.base.BaseTakePhotoActivity
import com.miritra.base.expand.gone
import com.miritra.base.expand.loadImg
import com.miritra.base.expand.showToast
import com.miritra.base.network.ApiClient
import com.miritra.base.network.databean.RequestCallback
import com.miritra.base.widget.OrderItemView
import com.miritra.base.widget.SimpleBottomDialog
import com.miritra.bean.TaobaoAccountDetailData
import com.miritra.tool.ExampleUrlUtil
import com.miritra.tool.UpdateLoadImagesTool
import com.miritra.util.DialogUtils
import com.miritra.util.EUtil
import com.ruffian.library.widget.REditText
import com.ruffian.library.widget.RTextView
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler

import java.io.File

/**
 *   淘宝账号详情编辑
 */
class TaobaoAccountDetailEditActivity(private val layoutResId: Int = R.layout.activity_taobao_account_detail_edit) : BaseTakePhotoActivity() {
    override fun getLayoutResId() = layoutResId
    /**
     * Defaults to 1, so the male button is highlighted before the account loads. Only 1 and 2
     * recolour the buttons, and commitInfo sends "女" for any value other than 1.
     */
    private var sexFlag = 1 // 1 男   2 女
    /**
     * All four URLs come either from the loaded account or from a finished upload, and commitInfo
     * refuses to submit while any of them is null or empty.
     */
    private var imageUrlCenten: String? = null // 会员中心截图照片地址
    private var imageUrlTaobao: String? = null // 淘宝首页截图照片地址
    private var imageUrlManage: String? = null //商品管理后台截图照片地址
    private var imageUrlAlipay: String? = null // 支付宝截图照片地址

    /**
     * Holds a 1-based position in arrayAge, and -1 means nothing is chosen yet, which blocks
     * submission. Picking "25-29岁" at position 2 stores 3.
     */
    private var age = -1
    private var accountId: String = ""
    /**
     * Holds a 1-based position in arrayRating, and -1 means nothing is chosen yet. Picking "钻号以上"
     * at position 5 stores 6.
     */
    private var rating = -1
    /**
     * tag1 and tag2 hold the chosen label text, or "" when cleared, and showTagsDialog stops both
     * from holding the same non-cancel label.
     */
    private var tag1 = ""
    private var tag2 = ""
    /**
     * Stays null until getAccountInfo succeeds, and onClick uses it as the gate that shows the
     * form is loaded.
     */
    var bean: TaobaoAccountDetailData.TaobaoAcountViewBean? = null

    /**
     * The order of both arrays matters, because a picked position plus one is what gets sent, and
     * refreshView reads it back by subtracting one.
     */
    private val arrayRating = arrayOf("1心", "2心", "3心", "4心", "5心", "钻号以上")

    private val arrayAge = arrayOf("0-17岁", "18-24岁", "25-29岁", "30-34岁", "35-39岁", "40+岁")

    /**
     * Thirteen labels, shown in a two-column grid by showTagsDialog.
     */
    private val arrayTag = arrayOf("服装鞋包", "手机数码", "家用电器", "美妆饰品", "母婴用品", "家具建材", "百货食品", "运动户外",
            "文化玩娱", "生活服务", "汽摩配件", "游戏花费", "其他")

    /**
     * The sex buttons are coloured before the fetch, so the default state shows while the request
     * is in flight.
     */
    override fun initView() {
        setLeftBack()
        refreshSexTextView()
        // The same id is sent by both the fetch and the update request, and it is passed on when
        // opening the detail screen.
        accountId = intent.getStringExtra("id")
        getAccountInfo()

    }

    /**
     * While bean is null, any click on any view only requests the account again and does nothing
     * else.
     */
    fun onClick(view: View) {
        if (bean == null) {
            getAccountInfo()
            return
        }
        when (view.id) {
            R.id.tvFemale -> {
                sexFlag = 2
                refreshSexTextView()
            }
            R.id.tvMan -> {
                sexFlag = 1
                refreshSexTextView()
            }
            R.id.etTaobaoRating -> showRatingDialog()

            R.id.etTaobaoAge -> showAgeDialog()

            R.id.etTaobaoTag1 -> showTagsDialog(R.id.etTaobaoTag1)

            R.id.etTaobaoTag2 -> showTagsDialog(R.id.etTaobaoTag2)

            R.id.tvSubmit -> commitInfo()

            // The clicked view's id becomes the photo request code, and onTakeSuccess uses it both
            // to find the ImageView and to choose which URL field to set.
            R.id.img1, R.id.img2, R.id.img3, R.id.img4 -> {
                showCameraPhotoDialog(view.id)
            }

            // Each tip view asks ExampleUrlUtil for example content under a fixed key string, and
            // the keys are passed exactly as written.
            R.id.tvTaobaoLastFourTip -> {//订单后四位提示
                ExampleUrlUtil.getData(this, "orderNoEndFourUrl")
            }


            R.id.tvAccountTip -> {//账号提示
                ExampleUrlUtil.getData(this, "acountUrl")
            }
            R.id.tvBuyAccountTip -> {//买号账号提示
                ExampleUrlUtil.getData(this, "bingTaobaoAcount")
            }
            R.id.tvSexTip -> {//性别提示
                ExampleUrlUtil.getData(this, "sexUrl")
            }
            R.id.tvAgeTip -> {//年龄提示
                ExampleUrlUtil.getData(this, "ageUrl")
            }
            R.id.tvTaobaoTagTip -> {//购物标签提示
                ExampleUrlUtil.getData(this, "shopingLableUrl")
            }
            R.id.tvTaobaoRatingTip -> {//信用等级提示
                ExampleUrlUtil.getData(this, "qualityRatingUrl")
            }
            R.id.tvTaobaoNaughtyTip -> {//淘气值提示
                ExampleUrlUtil.getData(this, "mischievousValueUrl")
            }

            R.id.tvTaobaoImg1Tip -> {//提示图1
                ExampleUrlUtil.getData(this, "imageUrlCenten")
            }

            R.id.tvTaobaoImg2Tip -> {//提示图2
                ExampleUrlUtil.getData(this, "imageUrlTaobaoUrl")
            }
            R.id.tvTaobaoImg3Tip -> {//提示图
                ExampleUrlUtil.getData(this, "imageUrlManageUrl")
            }

            R.id.tvTaobaoImg4Tip -> {//提示图
                ExampleUrlUtil.getData(this, "imageUrlAlipayUrl")
            }
        }
    }

    /**
     * Checks run in order: account, age, naughty value, rating, last four digits, then
     * screenshots. The first failure shows a toast and returns, so only one message appears per
     * tap. The tags are not checked.
     */
    private fun commitInfo() {
        val taobaoAccount = findViewById<REditText>(R.id.etTaobaoAccount).text.toString()
        if (taobaoAccount.isEmpty()) {
            Toast.makeText(this, "请输入淘宝账号", Toast.LENGTH_SHORT).show()
            return
        }
        if (age == -1) {
            Toast.makeText(this, "请选择年龄", Toast.LENGTH_SHORT).show()
            return
        }

        val taobaoNaughty = findViewById<REditText>(R.id.etTaobaoNaughty).text.toString()
        if (taobaoNaughty.isEmpty()) {
            Toast.makeText(this, "请输入淘气值", Toast.LENGTH_SHORT).show()
            return
        }

        if (rating == -1) {
            Toast.makeText(this, "请选择入信用等级", Toast.LENGTH_SHORT).show()
            return
        }

        val taobaoLastFour = findViewById<REditText>(R.id.etTaobaoLastFour).text.toString()
        if (taobaoLastFour.isEmpty()) {
            Toast.makeText(this, "请输入订单后四位", Toast.LENGTH_SHORT).show()
            return
        }
        if (imageUrlCenten.isNullOrEmpty() || imageUrlTaobao.isNullOrEmpty() ||
                imageUrlManage.isNullOrEmpty() || imageUrlAlipay.isNullOrEmpty()) {
            Toast.makeText(this, "请上传截图", Toast.LENGTH_SHORT).show()
            return
        }

        val sex = if (sexFlag == 1) "男" else "女"
        // Joins the two tags with a comma, so "服装鞋包" plus an empty tag2 becomes "服装鞋包,".
        // refreshView later splits this string on the comma.
        val tageStr = tag1 + "," + tag2
        // Binding to DESTROY stops the callback from running after the activity is destroyed.
        ApiClient.instance.retrofit
                .create(UserInfoApi::class.java)
                .updateTaobaoAccount(accountId, taobaoAccount, sex, age, taobaoNaughty, rating, tageStr,
                        taobaoLastFour, imageUrlCenten, imageUrlTaobao, imageUrlManage, imageUrlAlipay)
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<Any>(this) {
                    // A successful update shows a toast and closes the screen, so the caller sees
                    // the result only after returning.
                    override fun success(data: Any?) {
                        showToast("修改成功")
                        finish()
                    }

                    override fun failure(statusCode: String?, msg: String?) {
                        Toast.makeText(this@TaobaoAccountDetailEditActivity, msg!!, Toast.LENGTH_SHORT).show()
                    }
                })
    }

    /**
     * Copies bean into the views and fields. The caller sets sexFlag, age and rating beforehand,
     * which is why refreshSexTextView is called again here.
     */
    private fun refreshView() {
        if (bean == null) return

        findViewById<REditText>(R.id.etTaobaoAccount).setText(bean!!.acount)
        refreshSexTextView()
        // Subtracts one to turn the stored value back into an index, so an age of 3 shows
        // "25-29岁". The rating uses getOrNull, so a value outside 1..6 leaves the field empty.
        findViewById<RTextView>(R.id.etTaobaoAge).text = arrayAge[bean!!.age - 1]
        findViewById<REditText>(R.id.etTaobaoNaughty).setText(bean!!.mischievousValue)
        findViewById<RTextView>(R.id.etTaobaoRating).text = arrayRating.getOrNull(bean!!.qualityRating - 1)
        val tags = bean!!.shopingLable
        if (!tags.isNullOrEmpty()) {
            // split always returns at least one part. "a,b" fills both tags, while "a" fills only
            // tag1 and leaves tag2 as it was.
            val tag = tags.split(",")
            findViewById<RTextView>(R.id.etTaobaoTag1).text = tag[0]
            tag1 = tag[0]
            if (tag.size > 1) {
                findViewById<RTextView>(R.id.etTaobaoTag2).text = tag[1]
                tag2 = tag[1]
            }
        }
        findViewById<REditText>(R.id.etTaobaoLastFour).setText(bean!!.orderNoEndFour)
        // Seeding the URLs from the server lets an edit with no new uploads still pass the
        // screenshot check in commitInfo.
        imageUrlCenten = bean!!.imageUrlCenten
        imageUrlTaobao = bean!!.imageUrlTaobao
        imageUrlManage = bean!!.imageUrlManage
        imageUrlAlipay = bean!!.imageUrlAlipay
        findViewById<ImageView>(R.id.img1).loadImg(imageUrlCenten, R.drawable.img_def)
        findViewById<ImageView>(R.id.img2).loadImg(imageUrlTaobao, R.drawable.img_def)
        findViewById<ImageView>(R.id.img3).loadImg(imageUrlManage, R.drawable.img_def)
        findViewById<ImageView>(R.id.img4).loadImg(imageUrlAlipay, R.drawable.img_def)
        refreshStatus()
    }


    /**
     * Statuses 0 and 2 keep the form editable. Statuses 1, 3 and 4 hide submit, open the read-only
     * detail screen for the same id and finish this one. Any other value changes nothing.
     */
    private fun refreshStatus() {
        when (bean!!.status) {
            0 -> {
                findViewById<OrderItemView>(R.id.itemStatus).setInfoPink("等待审核")
            }
            1 -> { //审核通过
                findViewById<OrderItemView>(R.id.itemStatus).setInfoPink("审核通过")
                findViewById<RTextView>(R.id.tvSubmit).gone()
                startActivity(Intent(this, TaobaoAccountDetailActivity::class.java).putExtra("id", accountId))
                finish()
            }
            2 -> {  //审核不通过
                findViewById<OrderItemView>(R.id.itemStatus).setInfoPink("审核不通过")
                // Only the rejected state wires up the reason link, which shows bean.reason in a
                // dialog.
                findViewById<OrderItemView>(R.id.itemStatus).addOrderReviewReasonClickListener(View.OnClickListener {
                    showReasonDialog()
                });
            }
            3 -> { // 永久封号
                findViewById<OrderItemView>(R.id.itemStatus).setInfoPink("永久封号")
                findViewById<RTextView>(R.id.tvSubmit).gone()
                startActivity(Intent(this, TaobaoAccountDetailActivity::class.java).putExtra("id", accountId))
                finish()
            }
            4 -> { //封号7天
                findViewById<OrderItemView>(R.id.itemStatus).setInfoPink("封号7天")
                findViewById<RTextView>(R.id.tvSubmit).gone()
                startActivity(Intent(this, TaobaoAccountDetailActivity::class.java).putExtra("id", accountId))
                finish()
            }
        }
    }

    /**
     * The selected button gets the theme colour as background and border with white text. The
     * other button gets a white background with grey text and border.
     */
    private fun refreshSexTextView() {
        val color = Color.parseColor("#C7C7C7")

        when (sexFlag) {
            1 -> {
                findViewById<RTextView>(R.id.tvMan).helper.setBackgroundColorNormal(App.themeColor)
                findViewById<RTextView>(R.id.tvMan).helper.setTextColorNormal(Color.WHITE)
                findViewById<RTextView>(R.id.tvMan).helper.setBorderColorNormal(App.themeColor)

                findViewById<RTextView>(R.id.tvFemale).helper.setBackgroundColorNormal(Color.WHITE)
                findViewById<RTextView>(R.id.tvFemale).helper.setTextColorNormal(color)
                findViewById<RTextView>(R.id.tvFemale).helper.setBorderColorNormal(color)
            }
            2 -> {
                findViewById<RTextView>(R.id.tvFemale).helper.setBackgroundColorNormal(App.themeColor)
                findViewById<RTextView>(R.id.tvFemale).helper.setTextColorNormal(Color.WHITE)
                findViewById<RTextView>(R.id.tvFemale).helper.setBorderColorNormal(App.themeColor)

                findViewById<RTextView>(R.id.tvMan).helper.setBackgroundColorNormal(Color.WHITE)
                findViewById<RTextView>(R.id.tvMan).helper.setTextColorNormal(color)
                findViewById<RTextView>(R.id.tvMan).helper.setBorderColorNormal(color)
            }
        }
    }

    /**
     * Only the first returned path is used. The file is converted to Base64 and uploaded, and the
     * URL is stored and the image shown only when the upload reports success, so the old image and
     * URL stay until then.
     */
    override fun onTakeSuccess(photoRequestCode: Int, resultList: List<String>) {
        val img = findViewById<ImageView>(photoRequestCode)

        if (resultList.isNotEmpty()) {
            val photo = File(resultList[0])
            val photoBase64 = EUtil.fileToBase64(photo)!!

            val onCompleteListener: UpdateLoadImagesTool.OnCompleteListener = object : UpdateLoadImagesTool.OnCompleteListener {
                override fun onUploadSuccess(imgUrl: String) {
                    // Maps the request code, which is the clicked image's id, to the URL field for
                    // that screenshot.
                    when (photoRequestCode) {
                        R.id.img1 -> imageUrlCenten = imgUrl
                        R.id.img2 -> imageUrlTaobao = imgUrl
                        R.id.img3 -> imageUrlManage = imgUrl
                        R.id.img4 -> imageUrlAlipay = imgUrl
                    }
                    img.loadImg(imgUrl, R.drawable.img_def)
                }
            }
            UpdateLoadImagesTool.uploadImages(this, onCompleteListener, photoBase64)
        }
    }

    /**
     * A picked item equal to "取消" leaves the rating and its text unchanged. Otherwise position + 1
     * is stored, so "3心" at position 2 becomes 3.
     */
    private fun showRatingDialog() {
        SimpleBottomDialog(this, arrayRating, object : SimpleBottomDialog.OnBottomItemClickListener {
            override fun onItemClick(position: Int, item: String, openId: Int) {
                if (item != "取消") {
                    rating = position + 1
                    findViewById<RTextView>(R.id.etTaobaoRating).text = item
                }
            }
        }, "请选择信用等级").show()
    }

    /**
     * Works the same way as the rating picker, but writes age and the age text view.
     */
    private fun showAgeDialog() {
        SimpleBottomDialog(this, arrayAge, object : SimpleBottomDialog.OnBottomItemClickListener {
            override fun onItemClick(position: Int, item: String, openId: Int) {

                if (item != "取消") {
                    age = position + 1
                    findViewById<RTextView>(R.id.etTaobaoAge).text = item
                }
            }
        }, "请选择年龄").show()
    }

    /**
     * The field's view id is given to the dialog as openId and comes back in the callback, so one
     * listener serves both tag slots. "取消" clears the slot. A label already held by the other slot
     * is refused with a toast and the current value is kept, so if tag1 is "手机数码", choosing it for
     * slot 2 is refused.
     */
    private fun showTagsDialog(openId: Int) {
        SimpleBottomDialog(this, arrayTag, object : SimpleBottomDialog.OnBottomItemClickListener {
            override fun onItemClick(position: Int, item: String, openId: Int) {
                when (openId) {
                    R.id.etTaobaoTag1 -> {
                        if (item != "取消") {
                            if (tag2 != item) {
                                tag1 = item
                                findViewById<RTextView>(R.id.etTaobaoTag1).text = item
                            } else {
                                Toast.makeText(this@TaobaoAccountDetailEditActivity, "该标签已选择", Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            tag1 = ""
                            findViewById<RTextView>(R.id.etTaobaoTag1).text = ""
                        }
                    }
                    R.id.etTaobaoTag2 -> {
                        if (item != "取消") {
                            if (tag1 != item) {
                                tag2 = item
                                findViewById<RTextView>(R.id.etTaobaoTag2).text = item
                            } else {
                                Toast.makeText(this@TaobaoAccountDetailEditActivity, "该标签已选择", Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            tag2 = ""
                            findViewById<RTextView>(R.id.etTaobaoTag2).text = ""
                        }
                    }
                }
            }
        }, "请选择购物标签", openId, GridLayoutManager(this, 2), true).show()
    }

    /**
     * Shows the rejection reason from bean with a single confirm button and no title.
     */
    private fun showReasonDialog() {
        DialogUtils.showDialog(this, false, "", bean!!.reason, null, "确定", null)
    }

    /**
     * Loads the account by accountId. On success it copies sexValue, age and qualityRating into
     * the fields before refreshView, so submitting without changes sends the loaded values. A
     * failure shows the server message and leaves bean null, so the next click tries again.
     */
    private fun getAccountInfo() {
        ApiClient.instance.retrofit
                .create(UserInfoApi::class.java)
                .getTaobaoAccountInfo(accountId)
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<TaobaoAccountDetailData>(this) {
                    override fun success(data: TaobaoAccountDetailData?) {
                        bean = data?.taobaoAcountView
                        sexFlag = bean!!.sexValue
                        age = bean!!.age
                        rating = bean!!.qualityRating
                        refreshView()
                    }

                    override fun failure(statusCode: String?, msg: String?) {
                        Toast.makeText(this@TaobaoAccountDetailEditActivity, msg!!, Toast.LENGTH_SHORT).show()
                    }
                })
    }
}
