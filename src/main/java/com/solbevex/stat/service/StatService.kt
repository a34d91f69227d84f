/*
 * Declares a Retrofit POST endpoint that sends a runtime-event Report as the request body and
 * returns an unexecuted Call.
 */
package com.solbevex.stat.service

import com.solbevex.base.HttpResult
import com.solbevex.stat.model.Report

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface StatService {

    @POST("/client-track/report/event/runtime")
    fun report(@Body body: Report): Call<HttpResult<Any>>

}
