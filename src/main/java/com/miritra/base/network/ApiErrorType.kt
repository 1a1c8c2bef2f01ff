/*
 * Maps fixed codes to Chinese messages and turns each into an ApiErrorModel for
 * RequestBaseCallback.
 */
package com.miritra.base.network

import android.support.annotation.StringRes

enum class ApiErrorType(
        val code: String,
        @StringRes
        private val message: String) {
    INTERNAL_SERVER_ERROR("500", "服务器繁忙"),
    BAD_GATEWAY("502", "服务器繁忙"),
    NOT_FOUND("404", "资源不存在"),
    CONNECTION_TIMEOUT("408", "请求超时"),
    NETWORK_NOT_CONNECT("499", "网络有问题"),
    UNEXPECTED_ERROR("700", "本地未知错误");

    private val DEFAULT_CODE = "1"

    /**
     * The model's status is always DEFAULT_CODE and not the enum's code.
     */
    fun getApiErrorModel(): ApiErrorModel{
        return ApiErrorModel(DEFAULT_CODE,message)
    }

}
