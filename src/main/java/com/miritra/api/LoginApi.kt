/*
 * Declares account and content endpoints: recommendation list and detail, SMS code request, login,
 * registration, password reset and change, and a question list with answer submission. Most writes
 * are form-encoded POSTs that return ResponseWrapper<Any>, so callers check the wrapper's status
 * rather than read data. Only login returns a typed AppUserBean.
 */
package com.miritra.api

import com.miritra.base.network.databean.ResponseWrapper
import com.miritra.bean.AppUserBean
import com.miritra.bean.ExamBeanData
import com.miritra.bean.ListBeanData
import com.miritra.bean.WebViewDetailData

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface LoginApi{
    @GET("api/biz/gl/v1/glRecommends/list.htm")
    fun getList(@Query("type") type: Int, @Query("page") page: Int, @Query("pageSize") pageSize: Int): Observable<ResponseWrapper<ListBeanData>>

    /**
     * The Kotlin parameter is named id, but it is sent under the query name key.
     */
    @GET("api/biz/gl/v1/glRecommends/get.htm")
    fun getWebViewDetail(@Query("key") id: String?): Observable<ResponseWrapper<WebViewDetailData>>

    /**
     * A GET with all values in the query string. prix defaults to "86", so getVerCode(phone, 1)
     * sends phone, type=1 and prix=86.
     */
    @GET("api/biz/gl/v1/smsHis/add.htm")
    fun getVerCode(@Query("phone") phone:String, @Query("type") type:Int, @Query("prix") prix: String = "86"): Observable<ResponseWrapper<Any>>

    @FormUrlEncoded
    @POST("api/ec/member/v1/appUsers/login.htm")
    fun login(@Field("mobile") mobile:String, @Field("loginPassword") loginPassword:String): Observable<ResponseWrapper<AppUserBean>>

    /**
     * Every field is a non-null String, so all seven form fields are always sent, even when a
     * value is empty.
     */
    @FormUrlEncoded
    @POST("api/ec/member/v1/appUsers/add.htm")
    fun register(@Field("mobile") mobile:String, @Field("loginPassword") loginPassword:String, @Field("comfirePwd") comfirePwd:String, @Field("nickName") nickName:String, @Field("qqNumber") qqNumber:String, @Field("registerRecommendationId") registerRecommendationId:String, @Field("smsCode") smsCode:String ): Observable<ResponseWrapper<Any>>

    /**
     * Unlike updatePasswold, identifies the account by mobile and smsCode instead of oldPwd.
     */
    @FormUrlEncoded
    @POST("api/ec/member/v1/appUsers/updatePassWordNoLogin.htm")
    fun updatePassWordNoLogin(@Field("mobile") mobile:String, @Field("smsCode") smsCode:String, @Field("loginPassword") loginPassword:String, @Field("comfirePwd") comfirePwd:String ): Observable<ResponseWrapper<Any>>

    @FormUrlEncoded
    @POST("api/ec/member/v1/appUsers/updatePasswold.htm")
    fun updatePasswold(@Field("oldPwd") oldPwd:String, @Field("loginPassword") loginPassword:String, @Field("comfirePwd") comfirePwd:String ): Observable<ResponseWrapper<Any>>

    @GET("api/ec/question/v1/questionEntitys/list.htm")
    fun questionEntitys(): Observable<ResponseWrapper<ExamBeanData>>

    /**
     * answerIds is a single form field, so several answer ids must be combined into one string by
     * the caller.
     */
    @FormUrlEncoded
    @POST("api/ec/question/v1/questionPlays/add.htm")
    fun addQuestionEntitys(@Field("answerIds")  answerIds: String):Observable<ResponseWrapper<Any>>
}
