/*
 * Collects a shopping account's details (account name, sex, age band, two shopping tags, a credit
 * level, a points value, an order number's last four digits and four screenshots) and submits them
 * in one request. Taps arrive at onClick, which opens a choice dialog, toggles sex, asks for a
 * photo or passes a tip key to ExampleUrlUtil.getData. Dialog and upload callbacks write the
 * chosen values into the activity's fields, and commitInfo validates those fields in order before
 * sending them through UserInfoApi.addTaobaoAccount. On success the screen closes; on failure the
 * server message is shown as a toast.
 */
package com.miritra.ui.user.account

import android.graphics.Color
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import com.miritra.App
import com.miritra.R
import com.miritra.api.UserInfoApi
import com.miritra.base.BaseTakePhotoActivity
import com.miritra.base.expand.loadImg
import com.miritra.base.expand.showToast
import com.miritra.base.network.ApiClient
import com.miritra.base.network.databean.RequestCallback
import com.miritra.base.widget.SimpleBottomDialog
import com.miritra.tool.ExampleUrlUtil
import com.miritra.tool.UpdateLoadImagesTool
import com.miritra.util.EUtil
import com.miritra.util.LogUtil
import com.ruffian.library.widget.REditText
import com.ruffian.library.widget.RTextView
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zyr.apiclient.network.NetworkScheduler

import java.io.File

/**
 * 添加淘宝账号
 */
class AddTaobaoAccountActivity(private val layoutResId: Int = R.layout.activity_add_taobao_account) :
    BaseTakePhotoActivity() {

    /**
     * 中间页面URL
     */
    private var imageUrlCenten: String? = null
    /**
     * 淘宝截图URL
     */
    private var imageUrlTaobao: String? = null
    /**
     * 我的干牛截图URL
     */
    private var imageUrlManage: String? = null
    /**
     * 支付宝截图URL
     */
    private var imageUrlAlipay: String? = null

    /**
     * 1 means male and 2 means female; refreshSexTextView paints the two options from it, and
     * commitInfo sends "男" only for 1, so any other value is sent as "女".
     */
    private var sexFlag = 1

    /**
     * Item order matters: showRatingDialog stores index + 1, so "1心" becomes rating 1 and "钻号以上"
     * becomes 6.
     */
    private val arrayRating = arrayOf("1心", "2心", "3心", "4心", "5心", "钻号以上")
    /**
     * As with the ratings, showAgeDialog stores index + 1, so "25-29岁" (index 2) becomes age 3.
     */
    private val arrayAge = arrayOf("0-17岁", "18-24岁", "25-29岁", "30-34岁", "35-39岁", "40+岁")
    /**
     * Both tag fields offer this same list, and showTagsDialog stops one tag from repeating the
     * other.
     */
    private val arrayTag = arrayOf(
        "服装鞋包", "手机数码", "家用电器",
        "美妆饰品", "母婴用品", "家具建材",
        "百货食品", "运动户外", "文化玩娱",
        "生活服务", "汽摩配件", "游戏花费", "其他"
    )

    /**
     * -1 means nothing chosen yet, and commitInfo refuses to submit while age or rating is still
     * -1.
     */
    private var age = -1//年龄
    private var rating = -1//信用等级
    /**
     * An empty string means no tag. Neither tag is checked before submit: only tag1 = "服装鞋包" sends
     * "服装鞋包,", and no tags sends ",".
     */
    private var tag1: String = ""//标签
    private var tag2: String = ""//标签

    override fun getLayoutResId(): Int {
        return layoutResId
    }

    override fun initView() {
        setLeftBack()
        // Paints the sex options once at start-up so they match the default sexFlag of 1.
        refreshSexTextView()
        refreshView()
    }

    private fun refreshView() {

    }

    /**
     * Dispatches on the clicked view's id. Each tip view passes its own key string to
     * ExampleUrlUtil.getData, and the four image views pass their own id along as the photo
     * request code.
     */
    fun onClick(view: View) {
        when (view.id) {
            //年龄
            R.id.etTaobaoAge -> showAgeDialog()
            R.id.tvAgeTip -> ExampleUrlUtil.getData(this, "ageUrl")
            // 标签
            R.id.etTaobaoTag1, R.id.etTaobaoTag2 -> {
                // The tapped field's id goes into the dialog so one listener can tell which tag
                // field to update.
                showTagsDialog(view.id)
            }
            R.id.tvTaobaoTagTip -> ExampleUrlUtil.getData(this, "shopingLableUrl")
            //信用等级
            R.id.etTaobaoRating -> showRatingDialog()
            R.id.tvTaobaoRatingTip -> ExampleUrlUtil.getData(this, "qualityRatingUrl")
            // 累计淘气值
            R.id.tvTaobaoNaughtyTip -> ExampleUrlUtil.getData(this, "mischievousValueUrl")
            // 订单号后四位
            R.id.tvTaobaoLastFourTip -> ExampleUrlUtil.getData(this, "orderNoEndFourUrl")
            //男
            R.id.tvMan -> {
                sexFlag = 1
                refreshSexTextView()
            }
            //女
            R.id.tvFemale -> {
                sexFlag = 2
                refreshSexTextView()
            }
            //性别
            R.id.tvSexTip -> ExampleUrlUtil.getData(this, "sexUrl")
            //账号
            R.id.tvAccountTip -> ExampleUrlUtil.getData(this, "acountUrl")
            //绑定账号
            R.id.tvBuyAccountTip -> ExampleUrlUtil.getData(this, "bingTaobaoAcount")
            //中间页面
            R.id.ivTaobaoImg1,
            //淘宝截图
            R.id.ivTaobaoImg2,
            //我的干牛截图
            R.id.ivTaobaoImg3,
            //支付宝截图
            R.id.ivTaobaoImg4 -> {
                // The view id doubles as the photo request code, which onTakeSuccess uses to find
                // the ImageView and the field the URL belongs to.
                showCameraPhotoDialog(view.id)
            }
            //中间页面 例子
            R.id.tvTaobaoImg1Tip -> ExampleUrlUtil.getData(this, "imageUrlCenten")
            //淘宝截图 例子
            R.id.tvTaobaoImg2Tip -> ExampleUrlUtil.getData(this, "imageUrlTaobaoUrl")
            //我的干牛截图 例子
            R.id.tvTaobaoImg3Tip -> ExampleUrlUtil.getData(this, "imageUrlManageUrl")
            //支付宝截图 例子
            R.id.tvTaobaoImg4Tip -> ExampleUrlUtil.getData(this, "imageUrlAlipayUrl")
            R.id.btnCommit -> commitInfo()
            else -> {}
        }
    }

    /**
     * 提交信息
     */
    private fun commitInfo() {
        // Checks run in on-screen order and stop at the first missing value: account, age, points
        // value, rating, last four digits, then all four screenshot URLs. Only that first problem
        // is shown as a toast.
        val account = findViewById<REditText>(R.id.etTaobaoAccount).text.toString()
        if (account.isEmpty()) {
            Toast.makeText(this, "请输入淘宝账号", Toast.LENGTH_SHORT).show()
            return
        }
        if (age == -1) {
            Toast.makeText(this, "请选择年龄", Toast.LENGTH_SHORT).show()
            return
        }
        val naughty = findViewById<REditText>(R.id.etTaobaoNaughty).text.toString()
        if (naughty.isEmpty()) {
            Toast.makeText(this, "请输入淘气值", Toast.LENGTH_SHORT).show()
            return
        }
        if (rating == -1) {
            Toast.makeText(this, "请选择信用等级", Toast.LENGTH_SHORT).show()
            return
        }
        val lastFour = findViewById<REditText>(R.id.etTaobaoLastFour).text.toString()
        if (lastFour.isEmpty()) {
            Toast.makeText(this, "请输入订单后四位", Toast.LENGTH_SHORT).show()
            return
        }
        // A URL is filled in only after its upload succeeds, so a picture that was chosen but not
        // yet uploaded still blocks submit.
        if (imageUrlCenten.isNullOrEmpty() || imageUrlTaobao.isNullOrEmpty()
            || imageUrlManage.isNullOrEmpty() || imageUrlAlipay.isNullOrEmpty()
        ) {
            Toast.makeText(this, "请上传截图", Toast.LENGTH_SHORT).show()
            return
        }
        // The two tags are sent as one comma-joined string.
        val shopingName = "$tag1,$tag2"
        val sex = if (sexFlag == 1) "男" else "女"
        // The request is bound to the activity's DESTROY event, so its subscription is disposed if
        // the screen is destroyed before the reply comes back.
        ApiClient.instance
            .retrofit
            .create(UserInfoApi::class.java)
            .addTaobaoAccount(
                account, sex, age, naughty,
                rating, shopingName, lastFour,
                imageUrlCenten, imageUrlTaobao,
                imageUrlManage, imageUrlAlipay
            )
            .compose(NetworkScheduler.compose())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : RequestCallback<Any>(this) {
                override fun failure(statusCode: String?, msg: String?) {
                    Toast.makeText(this@AddTaobaoAccountActivity, msg!!, Toast.LENGTH_SHORT).show()
                }

                override fun success(data: Any?) {
                    showToast("添加成功")
                    // Closing the screen on success means the same account can't be sent twice
                    // from this screen.
                    finish()
                }
            })
    }

    /**
     * 刷新性别
     */
    private fun refreshSexTextView() {
        // The selected option gets a theme-colour fill and border with white text. The other gets
        // a white fill with grey text and border. Each branch repaints both views, so a toggle
        // depends only on sexFlag, and a value other than 1 or 2 leaves both views as they were.
        val textColor = Color.parseColor("#C7C7C7")
        when (sexFlag) {
            1 -> {
                val manHelper = findViewById<RTextView>(R.id.tvMan).helper
                manHelper.backgroundColorNormal = App.themeColor
                manHelper.textColorNormal = Color.WHITE
                manHelper.borderColorNormal = App.themeColor

                val femaleHelper = findViewById<RTextView>(R.id.tvFemale).helper
                femaleHelper.backgroundColorNormal = Color.WHITE
                femaleHelper.textColorNormal = textColor
                femaleHelper.borderColorNormal = textColor
            }
            2 -> {
                val femaleHelper = findViewById<RTextView>(R.id.tvFemale).helper
                femaleHelper.backgroundColorNormal = App.themeColor
                femaleHelper.textColorNormal = Color.WHITE
                femaleHelper.borderColorNormal = App.themeColor

                val manHelper = findViewById<RTextView>(R.id.tvMan).helper
                manHelper.backgroundColorNormal = Color.WHITE
                manHelper.textColorNormal = textColor
                manHelper.borderColorNormal = textColor
            }
            else -> {

            }
        }
    }

    /**
     * photoRequestCode is treated as the id of the tapped image view. Only the first returned path
     * is used, and an empty list does nothing.
     */
    override fun onTakeSuccess(photoRequestCode: Int, resultList: List<String>) {
        val iv = findViewById<ImageView>(photoRequestCode)
        if (resultList.isNotEmpty()) {
            val fileTool = File(resultList[0])
            // The picture is sent as the string from EUtil.fileToBase64, not as the file itself.
            val imgPath = EUtil.fileToBase64(fileTool)
            LogUtil.e("图片Base64：：$imgPath")
            UpdateLoadImagesTool.uploadImages(this, object : UpdateLoadImagesTool.OnCompleteListener {
                override fun onUploadSuccess(imgUrl: String) {
                    // The URL goes into the field for the image that was tapped, and the preview
                    // updates only after the upload succeeds. R.drawable.img_def is the default
                    // image passed to loadImg.
                    when (photoRequestCode) {
                        //中间页面
                        R.id.ivTaobaoImg1 -> imageUrlCenten = imgUrl
                        //淘宝截图
                        R.id.ivTaobaoImg2 -> imageUrlTaobao = imgUrl
                        //我的干牛截图
                        R.id.ivTaobaoImg3 -> imageUrlManage = imgUrl
                        //支付宝截图
                        R.id.ivTaobaoImg4 -> imageUrlAlipay = imgUrl
                        else -> {
                        }
                    }
                    iv.loadImg(imgUrl, R.drawable.img_def)
                }
            }, imgPath!!)
        }
    }

    /**
     * 显示购物标签选择对话框
     */
    private fun showTagsDialog(id: Int) {
        val goodsTags = SimpleBottomDialog(this, arrayTag, object : SimpleBottomDialog.OnBottomItemClickListener {
            override fun onItemClick(position: Int, item: String, openId: Int) {
                // The listener branches on openId against the two tag field ids. Any other id is
                // ignored.
                when (openId) {
                    R.id.etTaobaoTag1 -> {
                        when (item) {
                            "取消" -> {
                                tag1 = ""
                                findViewById<RTextView>(R.id.etTaobaoTag1).text = ""
                            }
                            else -> {
                                // A tag already held by the other field is refused with a toast,
                                // and this field keeps its earlier value. For example, with tag2 =
                                // "手机数码", picking "手机数码" for tag1 changes nothing.
                                if (tag2 == item) {
                                    Toast.makeText(this@AddTaobaoAccountActivity, "该标签已选择", Toast.LENGTH_SHORT).show()
                                } else {
                                    tag1 = item
                                    findViewById<RTextView>(R.id.etTaobaoTag1).text = item
                                }
                            }
                        }
                    }
                    R.id.etTaobaoTag2 -> {
                        when (item) {
                            "取消" -> {
                                tag2 = ""
                                findViewById<RTextView>(R.id.etTaobaoTag2).text = ""
                            }
                            else -> {
                                if (tag1 == item) {
                                    Toast.makeText(this@AddTaobaoAccountActivity, "该标签已选择", Toast.LENGTH_SHORT).show()
                                } else {
                                    tag2 = item
                                    findViewById<RTextView>(R.id.etTaobaoTag2).text = item
                                }
                            }
                        }
                    }
                    else -> {

                    }
                }
            }

        }, "请选择购物标签", id, GridLayoutManager(this, 2), true)
        goodsTags.show()
    }

    /**
     * 显示信用等级
     */
    private fun showRatingDialog() {
        val dialogRating = SimpleBottomDialog(this, arrayRating, object : SimpleBottomDialog.OnBottomItemClickListener {
            override fun onItemClick(position: Int, item: String, openId: Int) {
                // Choosing "取消" keeps the earlier rating; any other item stores its 1-based
                // position and shows its text.
                if (!TextUtils.equals(item, "取消")) {
                    rating = position + 1
                    findViewById<RTextView>(R.id.etTaobaoRating).text = item
                }
            }
        }, "请选择信用等级")
        dialogRating.show()
    }

    /**
     * 显示年龄选择对话框
     */
    private fun showAgeDialog() {
        val dialogAge = SimpleBottomDialog(this, arrayAge, object : SimpleBottomDialog.OnBottomItemClickListener {
            override fun onItemClick(position: Int, item: String, openId: Int) {
                // Like the rating dialog, "取消" keeps the earlier age, and any other item stores
                // its 1-based position, so "0-17岁" is stored as 1.
                if (!TextUtils.equals(item, "取消")) {
                    age = position + 1
                    findViewById<RTextView>(R.id.etTaobaoAge).text = item
                }
            }
        }, "请选择年龄")
        dialogAge.show()
    }
}
