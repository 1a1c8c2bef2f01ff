/*
 * Sends a partial profile update to the server and, only after the server accepts it, copies each
 * supplied field into the local UserInfoHelp store before telling the caller. A null argument is
 * passed to the API call as null and is skipped locally, so one call can change any subset of
 * fields. On failure the listener is told first, then the server message is shown as a toast if a
 * context was given.
 */
package com.miritra.tool

import android.content.Context

import com.miritra.api.UserInfoApi
import com.miritra.base.expand.showToast
import com.miritra.base.network.ApiClient
import com.miritra.base.network.databean.RequestCallback
import com.miritra.util.UserInfoHelp
import com.zyr.apiclient.network.NetworkScheduler

/**
 * 类描述：用户信息更新工具类
 */
object UpdateUserInfoTool {


    fun updateUserInfo(context: Context?,
                       listener: OnCompleteListener? = null,
                       headImage:String?=null,
                       isShakeSwitch:String?=null,
                       isSoundSwitch:String?=null,
                       provinceName:String?=null,
                       cityName:String?=null,
                       districtName:String?=null,
                       email:String?=null,
                       qqNumber:String?=null,
                       provinceCode:String?=null,
                       cityCode:String?=null,
                       districtCode:String?=null) {
          // A new service proxy is created from the shared Retrofit instance on every call, and
          // the result is not bound to any lifecycle.
          ApiClient.instance
                .retrofit
                .create(UserInfoApi::class.java)
                .updateUserInfo(headImage,isShakeSwitch,isSoundSwitch,provinceName,cityName,districtName,email,qqNumber,provinceCode,cityCode,districtCode)
                .compose(NetworkScheduler.compose())
                .subscribe(object : RequestCallback<Any>(context) {
                    // Every supplied field is written locally before the success callback fires,
                    // so a listener that reads UserInfoHelp already sees the new values.
                    override fun success(data: Any?) {
                        headImage?.let { UserInfoHelp.setUserInfoParameter("headImage",it) }
                        isShakeSwitch?.let { UserInfoHelp.setUserInfoParameter("isShakeSwitch",it) }
                        isSoundSwitch?.let { UserInfoHelp.setUserInfoParameter("isSoundSwitch",it) }
                        provinceName?.let { UserInfoHelp.setUserInfoParameter("provinceName",it) }
                        cityName?.let { UserInfoHelp.setUserInfoParameter("cityName",it) }
                        districtName?.let { UserInfoHelp.setUserInfoParameter("districtName",it) }
                        email?.let { UserInfoHelp.setUserInfoParameter("email",it) }
                        qqNumber?.let { UserInfoHelp.setUserInfoParameter("qqNumber",it) }
                        provinceCode?.let { UserInfoHelp.setUserInfoParameter("provinceCode",it) }
                        cityCode?.let { UserInfoHelp.setUserInfoParameter("cityCode",it) }
                        districtCode?.let { UserInfoHelp.setUserInfoParameter("districtCode",it) }
                        listener?.onUpdateUserInfoSuccess()
                    }

                    // The local store is left unchanged here, so it keeps the values from before
                    // the failed request.
                    override fun failure(statusCode: String?, msg: String?) {
                        listener?.onUpdateUserInfoFail()
                        context?.showToast(msg)
                    }
                })
    }

    /**
     * An abstract class with empty default bodies lets a caller override just the callback it
     * needs, or pass no listener at all.
     */
    @Suppress("EmptyFunctionBlock")
    abstract class OnCompleteListener {
        /**
         * 用户信息修改成功回调
         */
        open fun onUpdateUserInfoSuccess(){}

        /**
         * 用户信息修改失败回调
         */
        open fun onUpdateUserInfoFail(){}

    }
}
