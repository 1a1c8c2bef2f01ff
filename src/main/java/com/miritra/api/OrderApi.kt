/*
 * Declares, for Retrofit, the HTTP endpoints behind four kinds of task: flow tasks,
 * advance-payment tasks, ask-everyone tasks and review tasks. Each kind has calls to list, show
 * detail, receive or commit, and cancel. Every call returns an RxJava Observable that emits the
 * parsed response wrapper, so the request only runs once a caller subscribes. GET calls send their
 * arguments as query parameters, and POST calls send them as form-encoded fields. Retrofit leaves
 * out a null query or field argument, so the many null defaults just drop that key from the
 * request.
 */
package com.miritra.api

import com.miritra.base.network.basebean.ResponseBaseWrapper
import com.miritra.base.network.databean.ResponseWrapper
import com.miritra.bean.AakDetailData
import com.miritra.bean.AdvancePaymentCommentData
import com.miritra.bean.AdvancePaymentData
import com.miritra.bean.AdvancePaymentDetailData
import com.miritra.bean.AskTaskData
import com.miritra.bean.ComplaintData
import com.miritra.bean.FlowData
import com.miritra.bean.FlowDetailData
import com.miritra.bean.FlowTaskData
import com.miritra.bean.PaymentTaskData
import com.miritra.bean.PaymentTaskStartData
import com.miritra.bean.ReviewDetailData
import com.miritra.bean.ReviewTaskData
import com.miritra.bean.TaskMessageCountData

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Every list call defaults pageSize to 20. A caller only passes the page number, and the server
 * slices its results by that page size.
 */
interface OrderApi {
    //商品流量
    //商品流量相关
    @GET("api/ec/task/v1/flowEntitySubs/list.htm")
    fun getFlowList(
        @Query("page") page: Int,
        @Query("pageSize") pageSize:Int=20
    ): Observable<ResponseWrapper<FlowData>>

    /**
     * This overload and the page-only one above share a name. A call with two positional Ints,
     * such as getFlowList(1, 2), goes to the page/pageSize overload, because Kotlin prefers the
     * candidate that needs no default values. Name the arguments or pass no to reach this
     * status-filtered list.
     */
    @GET("api/ec/task/v1/flowEntitySubs/listOperated.htm")
    fun getFlowList(
        @Query("status") status: Int,
        @Query("page") page: Int,
        @Query("no") no: String? = null,
        @Query("pageSize") pageSize:Int=20
    ): Observable<ResponseWrapper<FlowTaskData>>

    /**
     * The id is nullable. A null id sends the request with no id parameter at all.
     */
    @GET("api/ec/task/v1/flowEntitySubs/get.htm")
    fun getTaskDetail(@Query("id") mId: String?): Observable<ResponseWrapper<FlowDetailData>>

    /**
     * Takes no parameters, so the counts come back for whatever session the shared HTTP client
     * carries.
     */
    @GET("api/ec/task/v1/taskEntitys/get.htm")
    fun getTaskDMessageCount(): Observable<ResponseWrapper<TaskMessageCountData>>

    /**
     * Both fields default to null. Calling with no arguments posts an empty form body.
     */
    @POST("api/ec/task/v1/flowEntitySubs/add.htm")
    @FormUrlEncoded
    fun receiveFlowTask(
        @Field("id") id: String? = null,
        @Field("taoBaoId") taoBaoId: String? = null
    ): Observable<ResponseWrapper<Any>>

    /**
     * Pairs the task id with a free-text reason in the same form body. The field key is spelled
     * cancleReason, and it must match the server.
     */
    @POST("api/ec/task/v1/flowEntitySubs/cancle.htm")
    @FormUrlEncoded
    fun cancelFlowTask(
        @Field("id") id: String? = null,
        @Field("cancleReason") cancleReason: String? = null
    ): Observable<ResponseWrapper<Any>>

    /**
     * Sends five image URLs plus a JSON string in a single form post. Any field left null is left
     * out of the body rather than sent empty.
     */
    @POST("api/ec/task/v1/flowEntitySubs/commitTask.htm")
    @FormUrlEncoded
    fun commitFlowTask(
        @Field("id") id: String? = null,
        @Field("accountImageUrl") accountImageUrl: String? = null,
        @Field("searchImageUrl") searchImageUrl: String? = null,
        @Field("saleHeadImageUrl") saleHeadImageUrl: String? = null,
        @Field("saleEndImageUrl") saleEndImageUrl: String? = null,
        @Field("compareImageUrl") compareImageUrl: String? = null,
        @Field("listViewJson") listViewJson: String? = null
    ): Observable<ResponseWrapper<Any>>

    @POST("api/ec/task/v1/flowEntitySubs/appealCancle.htm")
    @FormUrlEncoded
    fun cancelAppealFlowTask(@Field("id") id: String? = null): Observable<ResponseWrapper<Any>>

    /**
     * Unlike the other list calls, no has no default here, so every caller must pass it, even if
     * only as null.
     */
    @GET("api/ec/task/v1/taskAppeals/list.htm")
    fun getComplaintList(
        @Query("page") page: Int,
        @Query("no") no: String?,
        @Query("pageSize") pageSize:Int=20
    ): Observable<ResponseWrapper<ComplaintData>>
    //垫款相关
    @GET("api/ec/task/v1/payEntitySubs/getByCateId.htm")
    fun getAdvancePaymentStarDetail(
        @Query("day") day: Int,
        @Query("id") mId: String?
    ): Observable<ResponseWrapper<PaymentTaskStartData>>

    /**
     * Returns the bare ResponseBaseWrapper, so a subscriber sees only the outcome fields and gets
     * no typed data payload. The day parameter is a nullable Int, so it can be omitted.
     */
    @POST("api/ec/task/v1/payEntitySubs/checkStoreName.htm")
    @FormUrlEncoded
    fun checkStoreName(
        @Field("id") id: String? = null,
        @Field("day") day: Int? = null,
        @Field("shopName") shopName: String? = null
    ): Observable<ResponseBaseWrapper>

    /**
     * The same id and day pair used by checkStoreName goes into this commit, together with the
     * shop name that was checked.
     */
    @POST("api/ec/task/v1/payEntitySubs/commitTask.htm")
    @FormUrlEncoded
    fun commitPaymentTask(
        @Field("id") id: String? = null,
        @Field("day") day: Int? = null,
        @Field("imageUrl") imageUrl: String? = null,
        @Field("shopName") shopName: String? = null,
        @Field("taobaoNo") taobaoNo: String? = null,
        @Field("expressAccount") expressAccount: String? = null
    ): Observable<ResponseWrapper<Any>>

    /**
     * Cancels through GET query parameters instead of a form post. The Kotlin id argument goes out
     * under the key taskId.
     */
    @GET("api/ec/task/v1/payEntitySubs/cancle.htm")
    fun cancelPaymentTask(
        @Query("taskId") id: String? = null,
        @Query("cancleReason") cancleReason: String? = null
    ): Observable<ResponseWrapper<Any>>
    /**
     * Reuses the taskId key from cancelPaymentTask, aimed at a separate endpoint path.
     */
    @GET("api/ec/task/v1/payEntitySubs/cancleAndReturnMoney.htm")
    fun cancleAndReturnMoney(@Query("taskId") taskId: String?): Observable<ResponseWrapper<Any>>

    /**
     * The Kotlin parameter id is sent under the form key taskSubId. getCommentDetail reads back by
     * that same key.
     */
    @POST("api/ec/task/v1/paySubReviews/add.htm")
    @FormUrlEncoded
    fun commitPaymentCommentTask(
        @Field("taskSubId") id: String? = null,
        @Field("expressImageUrl") expressImageUrl: String? = null,
        @Field("receivingImageUrl") receivingImageUrl: String? = null
    ): Observable<ResponseWrapper<Any>>

    @GET("api/ec/task/v1/paySubReviews/get.htm")
    fun getCommentDetail(@Query("taskSubId") id: String?): Observable<ResponseWrapper<AdvancePaymentCommentData>>

    /**
     * This overload has status, page and no, and it hits listOperated.htm. The two-Int overload
     * further down hits list.htm. The same overload-resolution rule described for getFlowList
     * applies to a call with two positional Ints.
     */
    @GET("api/ec/task/v1/payEntitySubs/listOperated.htm")
    fun getAdvancePaymentList(
        @Query("status") status: Int,
        @Query("page") page: Int,
        @Query("no") no:String?=null,
        @Query("pageSize") pageSize:Int=20
    ): Observable<ResponseWrapper<PaymentTaskData>>

    //全民任务
    @GET("api/ec/task/v1/askEveryoneSubs/list.htm")
    fun getAskList(
        @Query("status") status: Int,
        @Query("page") page: Int,
        @Query("no") no: String? = null,
        @Query("pageSize") pageSize:Int=20
    ): Observable<ResponseWrapper<AskTaskData>>

    @GET("api/ec/task/v1/payEntitySubs/list.htm")
    fun getAdvancePaymentList(
        @Query("page") page: Int,
        @Query("pageSize") pageSize:Int=20
    ): Observable<ResponseWrapper<AdvancePaymentData>>
    /**
     * Detail lookup by id. The ask and review detail calls use a key parameter instead.
     */
    @GET("api/ec/task/v1/payEntitySubs/get.htm")
    fun getAdvancePaymentTaskDetail(@Query("id") id: String?): Observable<ResponseWrapper<AdvancePaymentDetailData>>
    @FormUrlEncoded
    @POST("api/ec/task/v1/payEntitySubs/add.htm")
    fun receiveAdvancePaymentTask(
        @Field("id") id: String? = null,
        @Field("taoBaoId") taoBaoId: String? = null
    ): Observable<ResponseWrapper<Any>>
    /**
     * The response type is AakDetailData, which is spelled differently from the AskTaskData list
     * type.
     */
    @GET("api/ec/task/v1/askEveryoneSubs/get.htm")
    fun getAskTaskDetail(@Query("key") key: String?): Observable<ResponseWrapper<AakDetailData>>

    /**
     * The date is sent as three separate strings. The server reads the month from the field key
     * mouth, so that key has to stay as written.
     */
    @POST("api/ec/task/v1/askEveryoneSubs/commitTask.htm")
    @FormUrlEncoded
    fun commitAskTask(
        @Field("id") id: String? = null,
        @Field("year") year: String? = null,
        @Field("mouth") mouth: String? = null,
        @Field("day") day: String? = null,
        @Field("inviteImageUrl") inviteImageUrl: String? = null,
        @Field("replyEveroneImageUrl") replyEveroneImageUrl: String? = null
    ): Observable<ResponseWrapper<Any>>

    @POST("api/ec/task/v1/askEveryoneSubs/appealCancle.htm")
    @FormUrlEncoded
    fun cancelAskEveryoneTask(@Field("id") id: String?): Observable<ResponseWrapper<Any>>

    //复评
    @GET("api/ec/task/v1/appendReviewEntitys/list.htm")
    fun getReviewList(
        @Query("status") status: Int,
        @Query("page") page: Int,
        @Query("no") no: String? = null,
        @Query("pageSize") pageSize:Int=20
    ): Observable<ResponseWrapper<ReviewTaskData>>

    /**
     * Looks up one review task by key, in the same style as getAskTaskDetail.
     */
    @GET("api/ec/task/v1/appendReviewEntitys/get.htm")
    fun getReviewTaskDetail(@Query("key") key: String?): Observable<ResponseWrapper<ReviewDetailData>>

    /**
     * The Kotlin parameter is named replyEveroneImageUrl, but its value goes out under the form
     * key imageUrl.
     */
    @POST("api/ec/task/v1/appendReviewEntitys/commitTask.htm")
    @FormUrlEncoded
    fun commitReviewTask(
        @Field("id") id: String? = null,
        @Field("imageUrl") replyEveroneImageUrl: String? = null
    ): Observable<ResponseWrapper<Any>>
}
