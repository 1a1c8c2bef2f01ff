/*
 * Declares the account funds endpoints: balance lookup, earnings history, withdrawal history and a
 * withdrawal request. Each reply is wrapped in ResponseWrapper, and the integer type or
 * operateType chooses which records or account the server uses.
 */
package com.miritra.api

import com.miritra.base.network.databean.ResponseWrapper
import com.miritra.bean.RecordData
import com.miritra.bean.WithdrawData
import com.miritra.bean.WithdrawRecordData

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface FundsApi {
    @GET("api/ec/member/v1/appUsers/getGold.htm")
    /**
     * 获取账户余额，
     * @see[WithdrawData]
     */
    fun getWithdrawInfo(@Query("operateType") type: Int): Observable<ResponseWrapper<WithdrawData>>

    /**
     * pageSize defaults to 20, so getFundsHistory(type, 3) asks for rows 41 to 60 if the server
     * counts pages from 1.
     */
    @GET("api/ec/pay/v1/payTransferHis/list.htm")
    /**
     * 获取收益记录历史，
     * @see[RecordData]
     */
    fun getFundsHistory(@Query("type") type: Int, @Query("page") page: Int, @Query("pageSize") pageSize: Int = 20): Observable<ResponseWrapper<RecordData>>

    @GET("api/ec/pay/v1/withdrawalsEntitys/list.htm")
    /**
     * 提现记录
     */
    fun getFundsWithdrawHistory(@Query("operateType") operateType: Int, @Query("page") page: Int, @Query("pageSize") pageSize: Int = 20): Observable<ResponseWrapper<WithdrawRecordData>>

    @FormUrlEncoded
    @POST("api/ec/pay/v1/withdrawalsEntitys/add.htm")
    /**
     * 提现
     */
    fun fundsWithdraw(@Field("amount") amount: String, @Field("operateType") operateType: Int, @Field("type") type: Int, @Field("withId") withId: String?): Observable<ResponseWrapper<Any>>
}
