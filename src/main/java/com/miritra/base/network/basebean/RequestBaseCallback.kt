/*
 * An RxJava Observer that wraps each request with a loading dialog and sends results to success or
 * failure. onSubscribe shows the dialog only when a context is given, and onComplete hides it only
 * in that case. onError hides it in every case. onNext sorts results by statusCode, and the
 * not-logged-in code also posts a LoginOutEvent. Errors become a code and a message: HTTP errors
 * by their status, and other errors by exception type.
 */
package com.miritra.base.network.basebean

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.miritra.base.network.ApiErrorModel
import com.miritra.base.network.ApiErrorType
import com.miritra.event.LoginOutEvent
import com.miritra.util.DialogUtils
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.Reader
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import org.greenrobot.eventbus.EventBus
import retrofit2.HttpException

abstract class RequestBaseCallback<T : ResponseBaseWrapper>(private val context: Context?) : Observer<T> {
    private val SUCCESS = "200"
    private val UN_LOGIN = "84512"
    /**
     * Called with the whole wrapper, and only when statusCode equals SUCCESS.
     */
    abstract fun success(data: T)

    /**
     * Receives either the server's statusCode and msg, or a code chosen in onError.
     */
    abstract fun failure(statusCode: String?, msg: String?)

    override fun onSubscribe(d: Disposable) {
        if (context != null) {
            DialogUtils.showLoading(context)
        }
    }

    override fun onNext(t: T) {
        // A null statusCode matches neither constant and so reaches failure(null, msg).
        if (SUCCESS == t.statusCode) {
            success(t)
        } else if (UN_LOGIN == t.statusCode) {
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

    override fun onError(e: Throwable) {
        DialogUtils.cancelLoading()
        var apiErrorModel: ApiErrorModel?
        when (e) {
            is HttpException -> {// retrofit 错误
                // The comparison is done on strings, so an HTTP 408 does not match here and falls
                // through to otherError, because only 500, 502 and 404 are listed.
                when (e.code().toString()) {
                    ApiErrorType.INTERNAL_SERVER_ERROR.code -> {
                        apiErrorModel = ApiErrorType.INTERNAL_SERVER_ERROR.getApiErrorModel()
                    }
                    ApiErrorType.BAD_GATEWAY.code -> {
                        apiErrorModel = ApiErrorType.BAD_GATEWAY.getApiErrorModel()
                    }
                    ApiErrorType.NOT_FOUND.code -> {
                        apiErrorModel = ApiErrorType.NOT_FOUND.getApiErrorModel()
                    }
                    else -> {
                        apiErrorModel = otherError(e)
                    }
                }
                // The code passed on is the real HTTP status. If the parsed error body has no
                // message, failure receives null.
                failure(e.code().toString(), apiErrorModel?.message)
            }
            else -> {// 非 retrofit 错误
                var apiErrorType: ApiErrorType
                when (e) {
                    is UnknownHostException -> //网络未开打
                        apiErrorType = ApiErrorType.NETWORK_NOT_CONNECT
                    is ConnectException -> //不联网
                        apiErrorType = ApiErrorType.NETWORK_NOT_CONNECT
                    is SocketTimeoutException -> //连接超时
                        apiErrorType = ApiErrorType.CONNECTION_TIMEOUT
                    else -> apiErrorType = ApiErrorType.UNEXPECTED_ERROR
                }
                // For example, a SocketTimeoutException gives the code "408" and the timeout
                // message.
                failure(apiErrorType.code, apiErrorType.getApiErrorModel().message)
            }
        }
    }

    /**
     * 若有一些别的错误可在这里进行判断
     */
    private fun otherError(e: HttpException): ApiErrorModel? {
        val gson: Gson
        var reader: Reader? = null
        var errorModel: ApiErrorModel?

        gson = Gson()
        reader = e.response()?.errorBody()?.charStream()
        // 将错误 json 内容解析到 errorModel
        errorModel = try {
            // Reads the status and message fields from the error body. Malformed JSON raises
            // JsonSyntaxException, which is a subclass of JsonParseException, so it is caught too.
            gson.fromJson<ApiErrorModel>(reader, ApiErrorModel::class.java)
        } catch (e1: JsonParseException) {
            // A body that is not JSON (e.g. an HTML error page) gives the UNEXPECTED_ERROR message.
            ApiErrorType.UNEXPECTED_ERROR.getApiErrorModel()
        }

        return errorModel

    }
}
