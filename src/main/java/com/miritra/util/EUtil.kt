/*
 * Gathers stateless helpers for an Android app: opening other apps and dialers, checking installed
 * packages, formatting money and numbers, masking phone numbers, names and amounts, building image
 * URLs, encoding files and running a verification-code countdown. No state is kept here; the only
 * shared values read are App.themeColor and Constant.BASE_IMG_URL. Some helpers build on others:
 * showImgs and appendImageUrls prefix paths through appendImageUrl, dealShopName pads with
 * createAsterisk, and hintMoney masks the integer part through hintLastTwoStr.
 */
package com.miritra.util

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.widget.ImageView
import android.widget.Toast

import com.github.ielse.imagewatcher.ImageWatcher
import com.github.ielse.imagewatcher.ImageWatcherHelper
import com.miritra.App
import com.miritra.api.Constant
import com.miritra.base.expand.showToast
import com.miritra.base.imgwatch.CustomDotIndexProvider
import com.miritra.base.imgwatch.CustomLoadingUIProvider
import com.miritra.base.imgwatch.GlideSimpleLoader
import com.ruffian.library.widget.RTextView

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.concurrent.TimeUnit

object EUtil {

    /**
     * 跳转QQ
     */
    fun openQQ(context: Context, qq: String) {
        // The chat URI is only fired after the package check, so the view intent is not started
        // when the QQ package is absent.
        if (EUtil.isQQClientAvailable(context)) {
            val chatUrl = "mqqwpa://im/chat?chat_type=wpa&uin=$qq&version=1"
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(chatUrl)))
        } else {
            Toast.makeText(context, "请安装QQ客户端", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 判断QQ客户端是否安装
     */
    fun isQQClientAvailable(context: Context): Boolean {
        val packageManager = context.packageManager
        // Flag 0 asks only for basic package info, which is all the package-name match below
        // reads.
        val pinfo = packageManager.getInstalledPackages(0)
        return pinfo != null && pinfo.any { it.packageName == "com.tencent.mobileqq" }
    }

    /**
     * dip转换px
     */
    fun dip2px(context: Context, dipValue: Int): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 10 dip at density 2.75
        // gives 27.5 + 0.5 = 28.
        return (dipValue * scale + 0.5).toInt()
    }

    fun initGetVerCodeButton(button: RTextView) {

        // The interval emits 0, 1, 2 … once a second from time zero; take(61) stops after 60, and
        // the map turns these into a label counting 60 down to 0, after which onComplete
        // re-enables the button.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .take(61)
                .map { 60 - it }
                .doOnSubscribe {
                    // Clicks are blocked as soon as the countdown subscribes, so a second request
                    // cannot start a parallel countdown from this button.
                    button.isClickable = false
                   button.helper
                            .setBackgroundColorNormal(Color.GRAY)
                }
                .subscribe(object : Observer<Long> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(value: Long) {
                        button.text = "重新获取($value)"
                    }

                    override fun onError(e: Throwable) {
                    }

                    // Completion restores the click, the plain label and the app theme colour that
                    // the subscribe step replaced with grey.
                    override fun onComplete() {
                        button.isClickable = true
                        button.text = "重新获取"
                        button.helper
                                .setBackgroundColorNormal(App.themeColor)
                    }
                })
    }

    fun showImgs(activity: Activity, urls: List<String>, initPos: Int = 0, isPressLongToSave: Boolean = false): ImageWatcherHelper {
        val ulrList: ArrayList<Uri> = ArrayList()
        if (urls.isNotEmpty()) {
            urls.forEach {
                // Relative paths are prefixed with the image base URL before parsing, so the
                // viewer always receives absolute URIs.
                ulrList.add(Uri.parse(appendImageUrl(it)))
            }
        }
        var helper: ImageWatcherHelper = ImageWatcherHelper.with(activity, GlideSimpleLoader())
                .setIndexProvider(CustomDotIndexProvider())
                .setLoadingUIProvider(CustomLoadingUIProvider())

        if (isPressLongToSave) {
            // Long-press saving is wired only when requested; without it the viewer only displays
            // images.
            helper.setOnPictureLongPressListener(object : ImageWatcher.OnPictureLongPressListener {
                override fun onPictureLongPress(v: ImageView?, uri: Uri?, pos: Int) {
                    try {
                        // Both storage permissions must already be granted; this only checks and
                        // shows a toast, it never asks for them.
                        if (ContextCompat.checkSelfPermission(v!!.context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(v.context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            v.context.showToast("请允许读写权限")
                            return
                        }
                        // The cast assumes the shown image is a BitmapDrawable; any other drawable
                        // throws, which the catch below turns into the failure toast.
                        ImgDonwload.saveFile(v.context, (v.drawable as BitmapDrawable).bitmap)
                        v.context.showToast("图片保存成功!")

                    } catch (e: Exception) {
                        e.printStackTrace()
                        v!!.context.showToast("图片保存失败!")
                    }
                }
            })
        }
        helper.show(ulrList, initPos)

        // The helper is returned so the caller keeps a handle on the viewer it just opened.
        return helper

    }

    /**
    获取本地软件版本号名称
     */
    fun getAppVersionName(context: Context): String {
        var versionName = ""
        try {
            val packageName = context.packageName
            val pManager = context.packageManager
            val packinfo = pManager.getPackageInfo(packageName, 0)
            versionName = packinfo.versionName
            // A missing or empty version name is reported as an empty string, the same as when the
            // lookup throws.
            if (versionName == null || versionName.isEmpty()) {
                return ""
            }
        } catch (e: Exception) {
            Log.e("VersionInfo", "Exception", e)
        }

        return versionName
    }

    /**
     * 获取本地版本号
     */
    fun getVersionCode(context: Context): Int {
        // 1 is the fallback returned when the package lookup fails.
        var versionCode: Int = 1
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode
        } catch (e: Exception) {

        }
        return versionCode
    }

    fun formatMoneyString(data: Double): String {
        // Zero is shown as "0" rather than "0.00".
        if (data == 0.0) {
            return "0"
        }
        var df: DecimalFormat
        // The pattern groups the integer part in threes and always keeps two decimals, e.g. 1234.5
        // becomes "1,234.50"; the separator characters follow the default locale.
        df = DecimalFormat("##,##0.00")
        var string = df.format(data)
        string = "" + string

        return string
    }


    // 保留两位
    fun formatMoney(data: Double): String {
        if (data == 0.0) {
            return "0"
        }
        var df: DecimalFormat
        try {
            // Two fixed decimals without grouping; DecimalFormat rounds half-even by default, so
            // 2.345 may format as "2.34" or "2.35" depending on its binary value.
            df = DecimalFormat("##0.00")
            var string = df.format(data)
            string = "" + string

            return string
        } catch (e: Exception) {
        }

        return ""
    }

   /**
    取消数字的科学计数法
     */
    fun LongNoKX(value: Long): String {
        val nf = NumberFormat.getInstance()
        // With grouping off a long prints as plain digits, e.g. 1234567 becomes "1234567".
        nf.setGroupingUsed(false)
        return nf.format(value)
    }

    /**
     * 取消数字的科学计数法
     */
    fun DoubleNoKX(value: Double): String {
        var value = value
        val bd = BigDecimal(value)
        value = bd.toDouble()
        val nf = NumberFormat.getInstance()
        // The double is printed through the default number format without grouping, so 1.0E10
        // prints as "10000000000" instead of in exponent form.
        nf.setGroupingUsed(false)
        return "" + nf.format(value)
    }

    /**
    将逗号字符串转为集合,中英文都支持
     */
    fun splitStr(str: String): List<String>? {
        return if (TextUtils.isEmpty(str)) {
            ArrayList<String>()
        } else {
            // Full-width commas are first turned into ASCII commas so both kinds split alike;
            // dropLastWhile removes trailing empty pieces, e.g. "a，b," gives ["a", "b"].
            val strs = str.replace("，".toRegex(), ",").split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // Input made only of commas leaves no pieces after trimming, so null is returned,
            // unlike empty input, which returns an empty list.
            if (strs.size >= 1) listOf(*strs) else null
        }
    }
    /**
    隐藏手机号
     */
    fun hidePhoneNum(phoneNum: String): String {
        var phone: String = if (TextUtils.isEmpty(phoneNum)) {
            ""
        } else {
            phoneNum
        }

        if (phone.length >= 6) {
            // The pattern needs eleven consecutive digits, e.g. "13812345678" becomes
            // "138****5678"; shorter digit runs do not match and pass through unchanged.
            phone = phone.replace("(\\d{3})\\d{4}(\\d{4})".toRegex(), "$1****$2")
        }
        return phone
    }

    /**
     * 拨打电话（跳转到拨号界面，用户手动点击拨打）
     */
    fun callDial(context: Context, phoneNumber: String?) {
        if (phoneNumber == null) return
        // ACTION_DIAL only opens the dialer with the number filled in, so no call-phone permission
        // is required.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber"))
        context.startActivity(intent)
    }

    /**
     * 检测是否安装微信
     */
    fun isWeixinAvilible(context: Context): Boolean {
        val pm = context.packageManager
        val list = pm.getInstalledPackages(0)
        return list != null && list.any { it.packageName == "com.tencent.mm" }
    }

    /**
     * 复制文本
     */
    fun copyTxt(msg: String?, activity: Activity, isShowTip: Boolean = true) {
        val clipboard: ClipboardManager = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        clipboard.setText(msg)
        if (isShowTip) {
            activity.showToast("复制成功!")
        }
    }

    fun getBitmapFromUri(context: Context, uri: Uri): Bitmap? {
        try {
            return MediaStore.Images.Media.getBitmap(context.contentResolver, uri)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

    }

    /**
    文件转base64字符串
     */
    fun fileToBase64(file: File): String? {
        var base64: String? = null
        var `in`: InputStream? = null
        try {
            `in` = FileInputStream(file)
            // The buffer is sized from available() and filled by one read; only the count actually
            // read is encoded.
            val bytes = ByteArray(`in`.available())
            base64 = Base64.encodeToString(bytes, 0, `in`.read(bytes), Base64.DEFAULT)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                if (`in` != null) {
                    `in`.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return base64
    }

    /**
     * 拼接图片地址
     */
    fun appendImageUrl(imageUrl: String?): String? {
        // Any value starting with "http", including "https", is kept as is; everything else is
        // treated as a path under the image base URL.
        if (imageUrl != null && !imageUrl.startsWith("http")) {
            return Constant.BASE_IMG_URL + imageUrl
        }
        return imageUrl
    }
    /**
    批量拼接图片地址
     */
    fun appendImageUrls(imageUrls: List<String>): List<String>? {
        if (imageUrls.isEmpty()) {
            // An empty input returns the same list instance rather than a new one.
            return imageUrls
        }
        val fullUrls = ArrayList<String>()
        imageUrls.forEach { imageUrl ->
            fullUrls.add(appendImageUrl(imageUrl)!!)
        }
        return fullUrls
    }

    /*-----------------------------只显示前两个字和最后一个字-----------------------------*/
    fun dealShopName(str: String?): String {
        if (str == null || str.isEmpty()) {
            return ""
        }
        if (str.length == 1) {
            return "*"
        }
        if (str.length == 2) {
            return str[0].toString() + "*"
        }

        if (str.length == 3) {
            return str[0].toString() + str[1].toString() + "*"
        }
        // For four or more characters the result keeps the first two and the last character with
        // createAsterisk(length - 2) between, e.g. "abcde" gives "ab" + "****" + "e" = "ab****e".
        var strResult = str[0].toString() + str[1].toString()
        strResult = strResult + createAsterisk(str.length - 2) + str[str.length - 1]

        return strResult
    }

    /**
     * 隐藏最后2个字符
     */
    fun hintLastTwoStr(str: String?): String {
        if (str == null || str.isEmpty()) {
            return ""
        }
        if (str.length == 1) {
            return "*"
        }
        if (str.length == 2) {
            return str[0].toString() + "*"
        }
        // For three or more characters the last two are replaced by "**", e.g. "12345" becomes
        // "123**".
        val newStr = str.substring(0, str.length - 2)
        val repStr = "**"

        return newStr + repStr
    }

    /**
     * 只显示前四个字符 ID过长  处理显示
     */
    fun showFour(str: String?): String {
        if (str == null || str.isEmpty()) {
            return ""
        }
        if (str.length <= 4) {
            return str
        }
        // Longer strings keep four characters plus an ellipsis, e.g. "abcdefg" becomes "abcd...".
        val newStr = str.substring(0, 4)
        return newStr + "..."
    }

    fun hintMoney(moneyStr: String?): String {
        var keyStr = ""
        if (moneyStr == null) {
            return keyStr
        }
        if (!moneyStr.contains(".")) {
            return hintLastTwoStr(moneyStr)
        }
        // Only the first dot splits the value; the integer part is masked and the dot and decimals
        // are kept, e.g. "1234.56" becomes "12**.56".
        val index = moneyStr.indexOf(".")
        val intValue = moneyStr.substring(0, index)
        val keyIntValue = hintLastTwoStr(intValue)
        val tail = moneyStr.substring(index, moneyStr.length)
        keyStr = keyIntValue + tail
        return keyStr
    }

    /**
     * 生成 lenght + 1 个*
     */
    fun createAsterisk(lenght: Int): String {
        var lenghtAsterisk = ""
        if (lenght >= 0) {
            var i = 0
            // The star is appended before the count is checked, so lenght 0 yields "*" and 3
            // yields "****"; a negative lenght yields an empty string.
            while (true) {
                lenghtAsterisk += "*"
                if (i == lenght) {
                    break
                }
                i++
            }
        }
        return lenghtAsterisk
    }

    /**
     * 处理null字符串
     */
    fun dealWithNull(str: String?): String {
        // Null becomes an empty string; any other value, including an empty one, is returned
        // unchanged.
        return if (str != null) {
            str
        } else {
            ""
        }
    }

}
