/*
 * Turns the events of an RxJava request stream into two callbacks, success and failure, which
 * subclasses implement. RxJava calls onSubscribe first, and that calls DialogUtils.showLoading
 * when a context was given. It then calls either onNext with the parsed ResponseWrapper or
 * onError, and calls onComplete after a normal end. onNext routes on the server's statusCode
 * string, while onError maps transport errors onto ApiErrorType entries, so failure gets a code
 * and the message of the matched type. A null context skips the loading calls in onSubscribe and
 * onComplete.
 */
package com.miritra.base.network.databean

import android.content.Context
import android.util.Log

import com.baidu.mobstat.StatService
import com.chinaMobile.MobileAgent
import com.miritra.base.network.ApiErrorModel
import com.miritra.base.network.ApiErrorType
import com.miritra.event.LoginOutEvent
import com.miritra.util.DialogUtils

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import org.greenrobot.eventbus.EventBus

import retrofit2.HttpException

abstract class RequestCallback<T>(private val context: Context?) : Observer<ResponseWrapper<T>> {

    /**
     * Compared with ResponseWrapper.statusCode using equals; any value other than these two goes
     * to failure.
     */
    private val SUCCESS = "200"
    private val UN_LOGIN  = "84512"

    override fun onError(e: Throwable) {
        DialogUtils.cancelLoading()
        e.printStackTrace()
        if (e is HttpException) {
            // The numeric HTTP status becomes a string, so 404 gives "404", to compare with the
            // string codes of ApiErrorType; a status that matches none of the three uses the
            // UNEXPECTED_ERROR message.
            val code = e.code().toString()
            var apiErrorModel: ApiErrorModel
            apiErrorModel = if (code == ApiErrorType.INTERNAL_SERVER_ERROR.code) {
                ApiErrorType.INTERNAL_SERVER_ERROR.getApiErrorModel()
            } else if (code == ApiErrorType.BAD_GATEWAY.code) {
                ApiErrorType.BAD_GATEWAY.getApiErrorModel()
            } else if (code == ApiErrorType.NOT_FOUND.code) {
                ApiErrorType.NOT_FOUND.getApiErrorModel()
            } else {
                ApiErrorType.UNEXPECTED_ERROR.getApiErrorModel()
            }
            // The raw HTTP status is passed as the code even in the fallback case, so a 403
            // reports "403" with the UNEXPECTED_ERROR message.
            failure(e.code().toString(), apiErrorModel.message)
        } else {
            var apiErrorType: ApiErrorType
            // Unresolvable hosts and refused connections both count as no network; only these
            // three exception types get a specific type.
            apiErrorType = if (e is UnknownHostException) {
                ApiErrorType.NETWORK_NOT_CONNECT
            } else if (e is ConnectException) {
                ApiErrorType.NETWORK_NOT_CONNECT
            } else if (e is SocketTimeoutException) {
                ApiErrorType.CONNECTION_TIMEOUT
            } else {
                // Any other exception is sent to both analytics services; the empty catch keeps an
                // error in reporting from skipping the failure callback below.
                try {
                    MobileAgent.onEvent(context, "UNEXPECTED_ERROR.Exception1:", e.message)
                    MobileAgent.onEvent(context, "UNEXPECTED_ERROR.Exception2:", Log.getStackTraceString(e))
                    StatService.onEvent(context, "UNEXPECTED_ERROR.Exception:", e.message + "-"+ Log.getStackTraceString(e))
                } catch (e1:Exception){}
                ApiErrorType.UNEXPECTED_ERROR
            }
            // Unlike the HTTP branch, the code passed here is the ApiErrorType's own code, not one
            // taken from the exception.
            failure(apiErrorType.code, apiErrorType.getApiErrorModel().message)
        }
    }

    override fun onComplete() {
        if (context != null) {
            DialogUtils.cancelLoading()
        }
    }

    override fun onSubscribe(d: Disposable) {
        if (context != null) {
            DialogUtils.showLoading(context)
        }
    }

    override fun onNext(t: ResponseWrapper<T>) {
        if (SUCCESS.equals(t.statusCode)) {
            // success may receive null, since ResponseWrapper.data is nullable even when the
            // status is "200".
            success(t.data)
        } else if (UN_LOGIN.equals(t.statusCode)) {
            failure(t.statusCode,t.msg)
            EventBus.getDefault().post(LoginOutEvent())
        } else {
            failure(t.statusCode,t.msg)
        }
    }

    /**
     * 成功的回调
     *
     * @param data
     */
    abstract fun success(data: T?)

    /**
     * 失败 + 网络异常
     *
     * @param statusCode 错误编码
     * @param msg
     */
    abstract fun failure(statusCode: String?, msg: String?)
}
