package com.briledex.ecentm.consumer.api

import com.briledex.ecentm.consumer.utils.PropertyUtils
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit builders for the three backends. Each base URL is read from conf.properties, and all
 * three share one OkHttp client that adds the token headers.
 */
object NetClient {
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder().addInterceptor(TokenInterceptord()).build()
    }

    /**
     * 主接口 (api43)
     */
    @JvmStatic
    fun newRetrofit(): Retrofit = newRetrofit(PropertyUtils.api43)

    /**
     * 登录、注册、找回密码、绑定 (apiuser)
     */
    @JvmStatic
    fun newRetrofitUser(): Retrofit = newRetrofit(PropertyUtils.apiuser)

    /**
     * 闪送 (apideliver)
     */
    @JvmStatic
    fun newRetrofitDeliver(): Retrofit = newRetrofit(PropertyUtils.apideliver)

    private fun newRetrofit(key: String): Retrofit = Retrofit.Builder()
            .baseUrl(PropertyUtils.getPropertiesByName(key))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
}
