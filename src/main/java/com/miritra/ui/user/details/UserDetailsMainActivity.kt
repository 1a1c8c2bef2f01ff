/*
 * Shows the signed-in user's avatar, address, QQ number and mobile, all read from UserInfoHelp,
 * and sends each tapped row to its editor. initView registers this activity on the EventBus and
 * fills the views once. After that, refreshView re-reads the stored user info on the main thread
 * whenever a RefreshUserInfoEvent is posted. A new avatar goes photo file, then base64, then
 * upload, then updateUserInfo with the returned URL. A new address returns from
 * AddressBottomDialog through onAddressSelect.
 */
package com.miritra.ui.user.details

import android.content.Intent
import android.view.View
import com.miritra.R
import com.miritra.base.BaseTakePhotoActivity
import com.miritra.base.expand.loadImg
import com.miritra.base.widget.AddressBottomDialog
import com.miritra.bean.AddressData
import com.miritra.event.RefreshUserInfoEvent
import com.miritra.tool.UpdateLoadImagesTool
import com.miritra.tool.UpdateUserInfoTool
import com.miritra.ui.user.setting.password.ChangePasswordActivity
import com.miritra.ui.user.setting.password.ChangePhoneActivity
import com.miritra.ui.user.setting.password.ChangeQQActivity
import com.miritra.util.DialogUtils
import com.miritra.util.EUtil
import com.miritra.util.UserInfoHelp
import java.io.File
import kotlinx.android.synthetic.main.activity_user_details_main.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserDetailsMainActivity(private val layoutResId: Int = R.layout.activity_user_details_main) : BaseTakePhotoActivity(), AddressBottomDialog.OnCompleteListener {

    override fun getLayoutResId(): Int = layoutResId

    override fun initView() {
        registerEventBus()
        setLeftBack()
        // refreshView ignores its event argument, so passing null reuses the subscriber for the
        // first fill.
        refreshView(null)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshView(refreshUserInfoEvent: RefreshUserInfoEvent?) {
        val userInfo = UserInfoHelp.getUserInfo()
        imgIcon.loadImg(userInfo.headImage, R.drawable.img_def)
        // Province, city and district are stacked on three lines inside a single field.
        evAddress.setInfoBlack(userInfo.provinceName + "\n" + userInfo.cityName + "\n" + userInfo.districtName)
        evQQ.setInfoBlack(userInfo.qqNumber)
        evPhone.setInfoBlack(userInfo.mobile)
    }

    fun onClick(view: View) {
        when (view.id) {
            R.id.llIcon -> {
                // The clicked view id is the request code, so it comes back as photoRequestCode in
                // onTakeSuccess.
                showCameraPhotoDialog(view.id, true)
            }
            R.id.evAddress -> {
                val userInfo = UserInfoHelp.getUserInfo()
                // The stored codes are handed to the dialog, and this activity is both its context
                // and its listener, so the choice arrives in onAddressSelect.
                AddressBottomDialog(this@UserDetailsMainActivity, this@UserDetailsMainActivity, userInfo.provinceCode, userInfo.cityCode, userInfo.districtCode).show()
            }
            R.id.evQQ -> {
                startActivity(Intent(this@UserDetailsMainActivity, ChangeQQActivity::class.java))
            }
            R.id.evPhone -> {
                startActivity(Intent(this@UserDetailsMainActivity, ChangePhoneActivity::class.java))
            }
            R.id.evLoginPas -> {
                startActivity(Intent(this@UserDetailsMainActivity, ChangePasswordActivity::class.java))
            }
            R.id.evPayPas -> {
                // The pay password has no editor here; the only response is a one-button notice.
                DialogUtils.showDialog(this@UserDetailsMainActivity, false, "温馨提示", "请联系客服进行修改", "", "确定", null)
            }
        }
    }

    override fun onTakeSuccess(photoRequestCode: Int, resultList: List<String>) {
        // Only the first returned path is used, and an empty result does nothing.
        if (resultList.isNotEmpty()) {
            // The !! throws if fileToBase64 returns null.
            val base64 = EUtil.fileToBase64(File(resultList[0]))!!
            UpdateLoadImagesTool.uploadImages(this@UserDetailsMainActivity, object : UpdateLoadImagesTool.OnCompleteListener {
                override fun onUploadSuccess(imgUrl: String) {
                    // Only the third argument, the uploaded image URL, is filled.
                    UpdateUserInfoTool.updateUserInfo(null, null, imgUrl)
                }
            }, base64)
        }
    }

    override fun onAddressSelect(province: AddressData.CateViewsBean?, city: AddressData.CateViewsBean?, area: AddressData.CateViewsBean?) {
        // Each level passes its name and id, or null when that level was not chosen.
        UpdateUserInfoTool.updateUserInfo(this@UserDetailsMainActivity, null, null, null, null,
                province?.name,
                city?.name,
                area?.name,
                null, null,
                province?.id,
                city?.id,
                area?.id)
    }

}
