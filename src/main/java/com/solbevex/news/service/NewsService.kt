/*
 * Declares Retrofit endpoints for news and channels. Each method sends a form-encoded POST and
 * returns a Call that has not yet run. The caller must execute or enqueue that Call, and the reply
 * body is parsed into an HttpResult wrapper.
 */
package com.solbevex.news.service

import com.solbevex.base.HttpResult
import com.solbevex.news.model.News
import com.solbevex.news.model.NewsChannelData
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface NewsService {

    /**
     * 获取频道的新闻内容
     */
    @POST("/s10/journalism/get")
    @FormUrlEncoded
    fun getNews(@FieldMap param: Map<String, String>): Call<HttpResult<List<News>>>

    /**
     * The channel list and the channel edit both identify the device by the imeiId form field. The
     * edit sends a single channelId and gets back a String payload.
     */
    @POST("/s10/myChannel/get")
    @FormUrlEncoded
    fun getNewsChannel(@Field("imeiId") imei: String): Call<HttpResult<NewsChannelData>>

    @POST("/s10/myChannel/edit/MyChannel")
    @FormUrlEncoded
    fun editNewsChannel(@Field("imeiId") imei: String,
                        @Field("channelId") channelId: String): Call<HttpResult<String>>

}
