package com.miritra.base.network.nativebean

import android.content.Context
import com.miritra.base.network.ApiErrorModel
import com.miritra.base.network.ApiErrorType
import com.miritra.base.network.basebean.ResponseBaseWrapper
import com.miritra.event.LoginOutEvent
import com.miritra.util.DialogUtils
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import org.greenrobot.eventbus.EventBus
import retrofit2.HttpException

/**
 * Observer for bodies that come without the ResponseWrapper envelope. A ResponseBaseWrapper body
 * is checked by its statusCode; any other body (e.g. WanAndroidResData) goes to success as it is.
 * With a null context no loading dialog is shown.
 */
abstract class ApiResponse<T : Any>(private val context: Context?) : Observer<T> {
    private val SUCCESS = "200"
    private val UN_LOGIN = "84512"

    abstract fun success(data: T)

    abstract fun failure(statusCode: String?, msg: String?)

    override fun onSubscribe(d: Disposable) {
        if (context != null) {
            DialogUtils.showLoading(context)
        }
    }

    override fun onNext(t: T) {
        if (t !is ResponseBaseWrapper) {
            success(t)
            return
        }
        // Compared from the constant side, so a null statusCode falls through to failure().
        if (SUCCESS == t.statusCode) {
            success(t)
        } else if (UN_LOGIN == t.statusCode) {
            // failure() runs first, then the logout event is posted.
            failure(t.statusCode, t.msg)
            EventBus.getDefault().post(LoginOutEvent())
        } else {
            failure(t.statusCode, t.msg)
        }
    }

    override fun onComplete() {
        if (context != null) {
            DialogUtils.cancelLoading()
        }
    }

    /**
     * Rx does not call onComplete after onError, so the dialog is closed here too.
     */
    override fun onError(e: Throwable) {
        DialogUtils.cancelLoading()
        e.printStackTrace()
        if (e is HttpException) {
            val apiErrorModel: ApiErrorModel = when (e.code().toString()) {
                ApiErrorType.INTERNAL_SERVER_ERROR.code -> ApiErrorType.INTERNAL_SERVER_ERROR.getApiErrorModel()
                ApiErrorType.BAD_GATEWAY.code -> ApiErrorType.BAD_GATEWAY.getApiErrorModel()
                ApiErrorType.NOT_FOUND.code -> ApiErrorType.NOT_FOUND.getApiErrorModel()
                else -> ApiErrorType.UNEXPECTED_ERROR.getApiErrorModel()
            }
            // The raw HTTP status is reported as the code.
            failure(e.code().toString(), apiErrorModel.message)
        } else {
            val apiErrorType = when (e) {
                is UnknownHostException -> ApiErrorType.NETWORK_NOT_CONNECT
                is ConnectException -> ApiErrorType.NETWORK_NOT_CONNECT
                is SocketTimeoutException -> ApiErrorType.CONNECTION_TIMEOUT
                else -> ApiErrorType.UNEXPECTED_ERROR
            }
            failure(apiErrorType.code, apiErrorType.getApiErrorModel().message)
        }
    }
}
