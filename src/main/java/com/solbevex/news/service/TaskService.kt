/*
 * Declares Retrofit endpoints for reading rewards and invitations. Every method form-encodes
 * whatever field map it is given into a POST, so the caller chooses the field names. Each returns
 * an unexecuted Call whose reply is parsed into an HttpResult.
 */
package com.solbevex.news.service

import com.solbevex.base.HttpResult
import com.solbevex.news.model.AwardList
import com.solbevex.news.model.Invite
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface TaskService {

    /**
     * 浏览新闻赠送金币。
     */
    @POST("/blade-inspire/task/readnews/do")
    @FormUrlEncoded
    fun readNewsTask(@FieldMap param: Map<String, String>): Call<HttpResult<AwardList>>

    /**
     * The invite count and invite income calls share the Invite response type and differ only in
     * their paths.
     */
    @POST("/blade-inspire/friend/invite/count")
    @FormUrlEncoded
    fun inviteCount(@FieldMap param: Map<String, String>): Call<HttpResult<Invite>>

    @POST("/blade-inspire/friend/invitecode/income")
    @FormUrlEncoded
    fun inviteIncome(@FieldMap param: Map<String, String>): Call<HttpResult<Invite>>

}
