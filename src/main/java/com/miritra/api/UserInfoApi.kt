/*
 * Declares the HTTP endpoints for member profile, address, withdrawal account, identity card,
 * Taobao account, naughty value record and feedback calls, as one Retrofit interface that a
 * Retrofit instance turns into a working client. Every method returns an RxJava Observable of
 * ResponseWrapper, so a call only describes a request and nothing is sent until the Observable is
 * subscribed. Reads use GET with @Query parameters, and writes use @FormUrlEncoded POST with
 * @Field parameters. The wire name of each value comes from its annotation and not from the Kotlin
 * parameter name, so getIDCardDetail's trueName argument goes out as the query key.
 */
package com.miritra.api

import com.miritra.base.network.databean.ResponseWrapper
import com.miritra.bean.AddressDetailData
import com.miritra.bean.AppUserBean
import com.miritra.bean.BankDetailBean
import com.miritra.bean.FeedbackData
import com.miritra.bean.HuabeiData
import com.miritra.bean.IDCardInfoData
import com.miritra.bean.NaughtyValueData
import com.miritra.bean.TaobaoAccountData
import com.miritra.bean.TaobaoAccountDetailData
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface UserInfoApi {

    /**
     * 获取会员信息
     */
    @FormUrlEncoded
    @POST("api/ec/member/v1/appUsers/get.htm")
    fun getUserInfo(@Field("mobile") mobile: String,
                    @Field("loginPassword") loginPassword: String): Observable<ResponseWrapper<AppUserBean>>

    /**
     * 手机号更改
     * @param mobile 手机号 不可空
     * @param smsCode 短信验证码
     */
    @FormUrlEncoded
    @POST("api/ec/member/v1/appUsers/updatePhone.htm")
    fun updatePhone(@Field("mobile") mobile: String, @Field("smsCode") smsCode: String): Observable<ResponseWrapper<Any>>

    /**
     * 更新用户信息
     */
    @FormUrlEncoded
    @POST("api/ec/member/v1/appUsers/update.htm")
    fun updateUserInfo(@Field("headImage") headImage: String? = null,
                       @Field("isShakeSwitch") isShakeSwitch: String? = null,
                       @Field("isSoundSwitch") isSoundSwitch: String? = null,
                       @Field("provinceName") provinceName: String? = null,
                       @Field("cityName") cityName: String? = null,
                       @Field("districtName") districtName: String? = null,
                       @Field("email") email: String? = null,
                       @Field("qqNumber") qqNumber: String? = null,
                       @Field("provinceCode") provinceCode: String? = null,
                       @Field("cityCode") cityCode: String? = null,
                       @Field("districtCode") districtCode: String? = null): Observable<ResponseWrapper<Any>>

    /**
     * 地址详情
     */
    @GET("api/biz/ou/v1/addrs/get.htm")
    fun getAddressDetail(@Query("key") key: String? = null): Observable<ResponseWrapper<AddressDetailData>>

    /**
     * 添加地址
     */
    @FormUrlEncoded
    @POST("api/biz/ou/v1/addrs/add.htm")
    fun addAddress(@Field("name") name: String? = null,
                   @Field("phone") phone: String? = null,
                   @Field("prName") prName: String? = null,
                   @Field("prId") prId: String? = null,
                   @Field("ciName") ciName: String? = null,
                   @Field("ciId") ciId: String? = null,
                   @Field("arName") arName: String? = null,
                   @Field("arId") arId: String? = null,
                   @Field("detail") detail: String? = null): Observable<ResponseWrapper<Any>>

    /**
     * 修改地址
     */
    @FormUrlEncoded
    @POST("api/biz/ou/v1/addrs/update.htm")
    fun updateAddress(@Field("id") id: String? = null,
                      @Field("name") name: String? = null,
                      @Field("phone") phone: String? = null,
                      @Field("prName") prName: String? = null,
                      @Field("prId") prId: String? = null,
                      @Field("ciName") ciName: String? = null,
                      @Field("ciId") ciId: String? = null,
                      @Field("arName") arName: String? = null,
                      @Field("arId") arId: String? = null,
                      @Field("detail") detail: String? = null): Observable<ResponseWrapper<Any>>

    /**
     * 绑定提现账号
     */
    @FormUrlEncoded
    @POST("api/ec/member/v1/withdrawAccounts/add.htm")
    fun bindAccount(@Field("type") type: Int?,
                    @Field("account") account: String? = null,
                    @Field("accountName") accountName: String? = null,
                    @Field("bank") bank: String? = null,
                    @Field("ciName") ciName: String? = null,
                    @Field("prName") prName: String? = null,
                    @Field("subbranchBank") subbranchBank: String? = null): Observable<ResponseWrapper<Any>>

    /**
     * 修改提现账号
     */
    @FormUrlEncoded
    @POST("api/ec/member/v1/withdrawAccounts/update.htm")
    fun updateAccount(@Field("id") id: String?,
                      @Field("accountName") accountName: String? = null,
                      @Field("account") account: String? = null,
                      @Field("bank") bank: String? = null,
                      @Field("ciName") ciName: String? = null,
                      @Field("prName") prName: String? = null,
                      @Field("subbranchBank") subbranchBank: String? = null): Observable<ResponseWrapper<Any>>

    /**
     * 查看提现账号列表
     */
    @GET("api/ec/member/v1/withdrawAccounts/list.htm")
    fun getHuaBeiAccountList(@Query("type") type: String):Observable<ResponseWrapper<HuabeiData>>

    /**
     * 查看银行卡详情
     */
    @GET("api/ec/member/v1/withdrawAccounts/get.htm")
    fun getAccountInfo(@Query("key") account: String?):Observable<ResponseWrapper<BankDetailBean>>


    /**
     * 查看实名认证详情
     */
    @GET("api/ec/member/v1/idCards/get.htm")
    fun getIDCardDetail(@Query("key") trueName: String? = null): Observable<ResponseWrapper<IDCardInfoData>>

    /**
     * 绑定实名认证
     */
    @FormUrlEncoded
    @POST("api/ec/member/v1/idCards/add.htm")
    fun bindIDCard(@Field("trueName") trueName: String? = null,
                   @Field("no") no: String? = null,
                   @Field("frontImageUrl") frontImageUrl: String? = null,
                   @Field("backImageUrl") backImageUrl: String? = null): Observable<ResponseWrapper<Any>>

    /**
     * 编辑实名认证
     */
    @FormUrlEncoded
    @POST("api/ec/member/v1/idCards/update.htm")
    fun updateIDCard(@Field("id") id: String? = null,
                     @Field("trueName") trueName: String? = null,
                     @Field("no") no: String? = null,
                     @Field("frontImageUrl") frontImageUrl: String? = null,
                     @Field("backImageUrl") backImageUrl: String? = null): Observable<ResponseWrapper<Any>>

    /**
     * 查询淘宝列表
     */
    @GET("api/ec/member/v1/taobaoAcounts/list.htm")
    fun getTaobaoAccountList(@Query("type") type: String? = null):Observable<ResponseWrapper<TaobaoAccountData>>


    /**
     * 验证淘宝账号
     */
    @GET("api/ec/member/v1/taobaoAcounts/addValidate.htm")
    fun getValidateTaobaoAccount():Observable<ResponseWrapper<Any>>

    /**
     * 添加淘宝账号
     */
    @FormUrlEncoded
    @POST("api/ec/member/v1/taobaoAcounts/add.htm")
    fun addTaobaoAccount(@Field("acount") acount:String?,
                         @Field("sex") sex:String?,
                         @Field("age") age :Int?,
                         @Field("mischievousValue") mischievousValue :String?,
                         @Field("qualityRating") qualityRating:Int?,
                         @Field("shopingLable") shopingLable:String?,
                         @Field("orderNoEndFour") orderNoEndFour:String?,
                         @Field("imageUrlCenten") imageUrlCenten:String?,
                         @Field("imageUrlTaobao") imageUrlTaobao:String?,
                         @Field("imageUrlManage") imageUrlManage:String?,
                         @Field("imageUrlAlipay") imageUrlAlipay:String?):Observable<ResponseWrapper<Any>>

    /**
     * 查看账号详情
     */
    @GET("api/ec/member/v1/taobaoAcounts/get.htm")
    fun getTaobaoAccountInfo(@Query("key")account: String?,
                             @Query("type") type: String? = null): Observable<ResponseWrapper<TaobaoAccountDetailData>>


    /**
     * 修改淘宝账号
     */
    @FormUrlEncoded
    @POST("api/ec/member/v1/taobaoAcounts/update.htm")
    fun updateTaobaoAccount(@Field("id") id:String?,
                            @Field("acount") acount:String?,
                            @Field("sex") sex:String?,
                            @Field("age") age :Int?,
                            @Field("mischievousValue") mischievousValue :String?,
                            @Field("qualityRating") qualityRating:Int?,
                            @Field("shopingLable") shopingLable:String?,
                            @Field("orderNoEndFour") orderNoEndFour:String?,
                            @Field("imageUrlCenten") imageUrlCenten:String?,
                            @Field("imageUrlTaobao") imageUrlTaobao:String?,
                            @Field("imageUrlManage") imageUrlManage:String?,
                            @Field("imageUrlAlipay") imageUrlAlipay:String?):Observable<ResponseWrapper<Any>>

    /**
     * 提交订单审核
     */
    @FormUrlEncoded
    @POST("api/ec/member/v1/taobaoAcounts/add.htm")
    fun submitOrderReview(@Field("accountId") accountId:String?,
                          @Field("acount") acount:String?,
                          @Field("sex") sex:String?,
                          @Field("age") age :Int?,
                          @Field("mischievousValue") mischievousValue :String?,
                          @Field("qualityRating") qualityRating:Int?,
                          @Field("shopingLable") shopingLable:String?,
                          @Field("orderNoEndFour") orderNoEndFour:String?,
                          @Field("imageUrlCenten") imageUrlCenten:String?,
                          @Field("imageUrlTaobao") imageUrlTaobao:String?,
                          @Field("imageUrlManage") imageUrlManage:String?,
                          @Field("imageUrlAlipay") imageUrlAlipay:String?):Observable<ResponseWrapper<Any>>
    /**
     * 提交淘宝账号审核
     */
    @FormUrlEncoded
    @POST("api/ec/member/v1/taobaoAcountAuditings/add.htm")
    fun taobaoAcountAuditings(@Field("accountId") id:String?,
                              @Field("acount") acount:String?,
                              @Field("sex") sex:String?,
                              @Field("age") age :Int?,
                              @Field("mischievousValue") mischievousValue :String?,
                              @Field("qualityRating") qualityRating:Int?,
                              @Field("shopingLable") shopingLable:String?,
                              @Field("orderNoEndFour") orderNoEndFour:String?,
                              @Field("imageUrlCenten") imageUrlCenten:String?):Observable<ResponseWrapper<Any>>

    /**
     * 更新淘气值
     */
    @FormUrlEncoded
    @POST("api/ec/member/v1/taobaoUpdateHis/add.htm")
    fun uploadNaughtyValue(@Field("taobaoAccount") taobaoAccount:String,
                           @Field("type") type:String,
                           @Field("value") value:String,
                           @Field("imageUrl") imageUrl:String):Observable<ResponseWrapper<Any>>


    /**
     * 查询淘气值记录
     */
    @GET("api/ec/member/v1/taobaoUpdateHis/list.htm")
    fun getNaughtyValueList(@Query("type") type:String): Observable<ResponseWrapper<NaughtyValueData>>


    /**
     * 反馈列表
     */
    @GET("api/biz/gl/v1/glFeedbacks/list.htm")
    fun getFeedbackList(@Query("page") page: Int?,
                        @Query("pageSize") pageSize: Int?):Observable<ResponseWrapper<FeedbackData>>

    /**
     * 添加反馈
     */
    @FormUrlEncoded
    @POST("api/biz/gl/v1/glFeedbacks/add.htm")
    fun addFeedback(@Field("content") content: String?,
                    @Field("imageUrls") imageUrls: String?):Observable<ResponseWrapper<Any>>
}
