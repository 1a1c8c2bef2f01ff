/*
 * Declares the invite endpoints: the current user's invite info, the invited-friend list and a
 * reward history. The two list calls page their results and default pageSize to 20.
 */
package com.miritra.api

import com.miritra.base.network.databean.ResponseWrapper
import com.miritra.bean.InviteData
import com.miritra.bean.InviteListData

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

interface InviteApi{

    @GET("api/ec/member/v1/appUsers/invite.htm")
    /**
     * 推荐给好友
     */
    fun getInviteInfo(): Observable<ResponseWrapper<InviteData>>

    @GET("api/ec/member/v1/appUsers/inviteList.htm")
    /**
     * 被推荐好友
     */
    fun getInviteList(@Query("page") page: Int, @Query("pageSize") pageSize: Int = 20): Observable<ResponseWrapper<InviteListData>>

    /**
     * Uses the same payTransferHis/list path as FundsApi.getFundsHistory but decodes the reply as
     * InviteListData; type selects which reward records come back.
     */
    @GET("api/ec/pay/v1/payTransferHis/list.htm")
    /**
     * 获取被推荐好友奖励或推荐人奖励等的历史记录
     */
    fun getInviteRewardList(@Query("type") type: Int, @Query("page") page: Int, @Query("pageSize") pageSize: Int = 20): Observable<ResponseWrapper<InviteListData>>

}
