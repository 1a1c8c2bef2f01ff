package com.miritra.util

import com.google.gson.Gson
import com.miritra.App
import com.miritra.bean.UserInfoBean
import com.miritra.event.RefreshUserInfoEvent
import com.miritra.event.UpdateUserInfoEvent
import org.greenrobot.eventbus.EventBus

/**
 * The saved login: sid, mobile, password and the user's info, kept in SpUtil across restarts.
 * Reads go through App.spUtil, which App.onCreate sets before any screen runs.
 *
 * Both the property form (userInfo, userMobile, userPassword) and the getter form
 * (getUserInfo() ...) are called, so the property accessors carry their own JVM names.
 */
object UserInfoHelp {

    private const val KEY_SID = "user_sid"
    private const val KEY_MOBILE = "user_mobile"
    private const val KEY_PASSWORD = "user_password"
    private const val KEY_USER_INFO = "user_info_json"

    private val gson = Gson()

    /**
     * Parsed copy of the saved bean, so the JSON is read once.
     */
    private var cacheUserInfo: UserInfoBean? = null

    private val spUtil: SpUtil
        get() = App.spUtil!!

    /**
     * Empty when nobody is logged in.
     */
    var sid: String?
        get() = spUtil[KEY_SID, ""] as String
        set(value) = spUtil.put(KEY_SID, value ?: "")

    var userMobile: String
        @JvmName("userMobileProperty") get() = getUserMobile()
        @JvmName("userMobilePropertySet") set(value) = spUtil.put(KEY_MOBILE, value)

    /**
     * The plain password as typed at login; callers hash it before sending.
     */
    var userPassword: String
        @JvmName("userPasswordProperty") get() = getUserPassword()
        @JvmName("userPasswordPropertySet") set(value) = spUtil.put(KEY_PASSWORD, value)

    var userInfo: UserInfoBean
        @JvmName("userInfoProperty") get() = getUserInfo()
        @JvmName("userInfoPropertySet") set(value) = setUserInfo(value)

    fun getUserMobile(): String = spUtil[KEY_MOBILE, ""] as String

    fun getUserPassword(): String = spUtil[KEY_PASSWORD, ""] as String

    /**
     * Never null: an empty bean when nothing is saved or the saved JSON cannot be read.
     */
    fun getUserInfo(): UserInfoBean {
        cacheUserInfo?.let { return it }
        val json = spUtil[KEY_USER_INFO, ""] as String
        var bean: UserInfoBean? = null
        if (json.isNotEmpty()) {
            try {
                bean = gson.fromJson(json, UserInfoBean::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val result = bean ?: UserInfoBean()
        cacheUserInfo = result
        return result
    }

    /**
     * Saves the bean (null clears it) and tells the screens to redraw.
     */
    fun setUserInfo(bean: UserInfoBean?) {
        saveUserInfo(bean)
        EventBus.getDefault().post(RefreshUserInfoEvent())
    }

    /**
     * Sets one field of the saved bean by its name, saves it and tells the screens to redraw.
     * Keys that name no field of UserInfoBean (e.g. "email") change nothing.
     */
    fun setUserInfoParameter(key: String, value: String) {
        val bean = getUserInfo()
        when (key) {
            "headImage" -> bean.headImage = value
            "isShakeSwitch" -> bean.isShakeSwitch = value
            "isSoundSwitch" -> bean.isSoundSwitch = value
            "provinceName" -> bean.provinceName = value
            "cityName" -> bean.cityName = value
            "districtName" -> bean.districtName = value
            "qqNumber" -> bean.qqNumber = value
            "provinceCode" -> bean.provinceCode = value
            "cityCode" -> bean.cityCode = value
            "districtCode" -> bean.districtCode = value
            "mobile" -> {
                bean.mobile = value
                // The login account is the phone number, so the saved login follows it.
                userMobile = value
            }
            else -> return
        }
        setUserInfo(bean)
    }

    /**
     * Asks HomeActivity to fetch the user's info again from the server.
     */
    fun updateUserInfo() {
        EventBus.getDefault().post(UpdateUserInfoEvent())
    }

    /**
     * Forgets the whole saved login.
     */
    fun cleanUserData() {
        cacheUserInfo = null
        spUtil.remove(KEY_SID)
        spUtil.remove(KEY_MOBILE)
        spUtil.remove(KEY_PASSWORD)
        spUtil.remove(KEY_USER_INFO)
    }

    private fun saveUserInfo(bean: UserInfoBean?) {
        cacheUserInfo = bean
        if (bean == null) {
            spUtil.remove(KEY_USER_INFO)
        } else {
            spUtil.put(KEY_USER_INFO, gson.toJson(bean))
        }
    }
}
