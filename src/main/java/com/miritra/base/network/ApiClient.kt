/*
 * Builds Retrofit instances over a shared OkHttp setup and exposes one ApiClient through a lazily
 * created singleton. init() builds the default retrofit against Constant.BASE_URL, and setSid()
 * stores a session id and then calls init() again. retrofit is lateinit, so reading it before
 * init() or setSid() has run throws. Every client built here adds a fromType header and a
 * JSESSIONID cookie to each request, and it reads sid at the moment each request is sent.
 */
package com.miritra.base.network

import com.facebook.stetho.okhttp3.StethoInterceptor
import com.miritra.api.Constant
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class ApiClient private constructor() {


    companion object {

        /**
         * 我们使用by关键字将instance属性的取值委托给Holder中的单例，
         * 并使用lazy关键字来保证只在初次调用它时才会进行初始化
         */

        val instance: ApiClient by lazy { Holder.instance }
    }

    private val CONNECT_TIMEOUT: Long = 30
    private val READ_TIMEOUT: Long = 30
    private val WRITE_TIMEOUT: Long = 30

    private var sid: String = ""

    /**
     * Holder.instance is created the first time Holder is touched, which happens through the lazy
     * instance property.
     */
    private object Holder {
        val instance = ApiClient()
    }


    /**
     * This is replaced on each init() call, so services made from an earlier value stay bound to
     * that earlier Retrofit.
     */
    lateinit var retrofit: Retrofit

    fun init() {
        retrofit = Retrofit.Builder()
                .baseUrl(Constant.BASE_URL)
                //支持Gson
                .addConverterFactory(GsonConverterFactory.create())
                //支持rxjava
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(createOkHttpClient())
                .build()

    }

    /**
     * The result is returned and not stored, so the shared retrofit is left as it is, and each
     * call gets its own new OkHttpClient.
     */
    fun creatRetrofit(baseUrl: String): Retrofit {
        return Retrofit.Builder()
                // the system property miritra.demoHost, when set, replaces the scheme and host of baseUrl
                .baseUrl(System.getProperty("miritra.demoHost")?.let { baseUrl.replace(Regex("^https?://[^/]+/"), it) } ?: baseUrl)
                //支持Gson
                .addConverterFactory(GsonConverterFactory.create())
                //支持rxjava
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(createOkHttpClient())
                .build()
    }

    /**
     * createOkHttpClient
     *
     * @return OkHttpClient
     */
    private fun createOkHttpClient(): OkHttpClient {
        // All three timeouts are 30 seconds. The logging interceptor at level NONE logs nothing,
        // and Stetho runs as a network interceptor, so it sees the headers added by the
        // application interceptor above it.
        return OkHttpClient().newBuilder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE))
                .addInterceptor {

                    // header() replaces any value already set under the same name, so a Cookie set
                    // by a caller is overwritten. The lambda reads the sid field per request, so
                    // older clients also pick up a new sid.
                    it.proceed(it.request().newBuilder()
                            .header("fromType", "android")
                            .header("Cookie", "JSESSIONID=$sid")
                            .build())
                }
                .addNetworkInterceptor(StethoInterceptor())
                .build()
    }



    /**
     * Because this calls init(), it can also serve as the first initialisation of retrofit.
     */
    fun setSid(sid:String) {
        this.sid=sid
        init()
    }
}
