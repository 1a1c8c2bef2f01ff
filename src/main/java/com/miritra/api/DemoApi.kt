/*
 * Declares sample endpoints that fetch the same path three ways: inside ResponseWrapper, as
 * WanAndroidBaseData and as WanAndroidResData. A form-encoded register POST follows.
 */
package com.miritra.api

import com.miritra.base.network.databean.ResponseWrapper
import com.miritra.bean.WanAndroidBaseData
import com.miritra.bean.WanAndroidData
import com.miritra.bean.WanAndroidResData

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface DemoApi{

    /**
     * Page segment 1 and cid=294 are fixed in the path, so each call always asks for the same
     * list.
     */
    @GET("project/list/1/json?cid=294")
    fun getWanAndroidData(): Observable<ResponseWrapper<WanAndroidData>>

    @GET("project/list/1/json?cid=294")
    fun getWanAndroidBaseData(): Observable<WanAndroidBaseData>

    @GET("project/list/1/json?cid=294")
    fun getWanAndroidResData(): Observable<WanAndroidResData>

    @FormUrlEncoded
    @POST("register")
    fun register(@Field("name") name: String, @Field("pwd") pwd: String): Observable<WanAndroidResData>

}
