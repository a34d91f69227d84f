/*
 * Declares Retrofit endpoints that each POST form-encoded fields taken from a string map and
 * return a Call wrapping HttpResult. Nothing is sent until the caller executes or enqueues that
 * Call.
 */
package com.solbevex.task.service

import com.solbevex.base.HttpResult
import com.solbevex.model.User
import com.solbevex.task.model.AwardList
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface TaskService {
    @FormUrlEncoded
    @POST("/blade-inspire/app/client_info/upload")
    fun register(@FieldMap params:Map<String, String>): Call<HttpResult<Any>>

    @FormUrlEncoded
    @POST("/blade-inspire/app/account/login")
    fun loginWithPassword(@FieldMap params:Map<String, String>): Call<HttpResult<Any>>

    /**
     * Only endpoint whose result body is typed as an AwardList.
     */
    @FormUrlEncoded
    @POST("/blade-inspire/task/limit/do")
    fun rewardTask(@FieldMap params:Map<String, String>): Call<HttpResult<AwardList>>

    @FormUrlEncoded
    @POST("/blade-inspire/app/receive/award_cash")
    fun rewardCash(@FieldMap params:Map<String, String>): Call<HttpResult<Any>>

    /**
     * Unlike the others it takes a MutableMap, and returns User data.
     */
    @FormUrlEncoded
    @POST("/blade-inspire/app/oauth/getAuth")
    fun getAuth(@FieldMap params:MutableMap<String, String>): Call<HttpResult<User>>
}
