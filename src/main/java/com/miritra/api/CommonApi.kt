/*
 * Declares Retrofit endpoints for shared lookups: category lists, configuration values,
 * recommendation and order messages, app version checks and image upload. Every method returns an
 * RxJava Observable. Most wrap their payload in ResponseWrapper, which the caller unwraps.
 * getExampleUrls instead yields the raw body.
 */
package com.miritra.api

import com.miritra.base.network.databean.ResponseWrapper
import com.miritra.bean.AddressData
import com.miritra.bean.AdviceData
import com.miritra.bean.ConfigsData
import com.miritra.bean.MsgData
import com.miritra.bean.UpdateInfoData
import com.miritra.bean.UploadImageData

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface CommonApi {
    @GET("api/biz/gl/v1/cates/lists.htm")
    fun getAddressList(
        @Query("dept") dept: String?,
        @Query("parentId") parentId: String?,
        @Query("typeKey") typeKey: String?
    ): Observable<ResponseWrapper<AddressData>>

    @GET("api/biz/gl/v1/glConfigs/get.htm")
    /**
     * 获取配置
     */
    fun getConfigs(@Query("key") key: String): Observable<ResponseWrapper<ConfigsData>>

    /**
     * Returns the raw ResponseBody rather than a ResponseWrapper, so the caller must read and
     * parse the body itself.
     */
    @GET("api/biz/gl/v1/glConfigs/getByType.htm")
    /**
     * 范例
     */
    fun getExampleUrls(): Observable<ResponseBody>

    @GET("api/biz/gl/v1/glRecommends/getForce.htm")
    /**
     * 升级认证建议
     */
    fun updateForceInfoMsg(): Observable<ResponseWrapper<AdviceData>>

    @GET("api/biz/gl/v1/glRecommends/seeForce.htm")
    /**
     * 查看认证建议
     */
    fun addSeeAdvice(@Query("id") id: String?): Observable<ResponseWrapper<Any>>

    @GET("api/biz/gl/v1/glRecommends/toCommit.htm")
    /**
     * 极速下单
     */
    fun getFastOrderMsg(): Observable<ResponseWrapper<MsgData>>

    @GET("api/biz/gl/v1/glRecommends/toReview.htm")
    /**
     * 极速点评
     */
    fun getFastCommentMsg(): Observable<ResponseWrapper<MsgData>>

    @GET("api/biz/gl/v1/glRecommends/toCancle.htm")
    /**
     * 极速取消息推送
     */
    fun getOrderCancelMsg(@Query("type") type: Int): Observable<ResponseWrapper<MsgData>>

    /**
     * key defaults to "android", so getUpdateInfoMsg("12") still sends both queries,
     * versionCode=12&key=android.
     */
    @GET("api/biz/gl/v1/glAppVersions/get/versonCode.htm")
    /**
     * 获取升级版本信息
     */
    fun getUpdateInfoMsg(@Query("versionCode") versionCode: String, @Query("key") key: String = "android"): Observable<ResponseWrapper<UpdateInfoData>>

    /**
     * Form-encoded POST where image is an ordinary string field, not a multipart file part; suffix
     * is "jpg" unless the caller passes another value.
     */
    @FormUrlEncoded
    @POST("api/biz/gl/upload/upLoadImages.htm")
    /**
     * 上传图片
     */
    fun upLoadImages(@Field("image") image: String, @Field("suffix") suffix: String = "jpg"): Observable<ResponseWrapper<UploadImageData>>

}
