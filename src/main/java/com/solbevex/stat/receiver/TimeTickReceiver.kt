/*
 * Uploads stored statistics events. register attaches the receiver to the system minute tick, and
 * each tick calls report. report reads all saved events and sends them with the stored user data.
 * It deletes exactly those events only when the reply code is 200, so failed uploads are retried
 * on a later tick.
 */
package com.solbevex.stat.receiver

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.solbevex.base.Base
import com.solbevex.base.HttpInstance
import com.solbevex.base.HttpResult
import com.solbevex.stat.api.StatApi
import com.solbevex.stat.model.Event
import com.solbevex.stat.model.Report
import com.solbevex.stat.model.UserData
import com.solbevex.stat.service.StatService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 每分钟上报一次已保存的统计事件
 */
class TimeTickReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        report()
    }

    companion object {
        @JvmStatic
        fun register(application: Application) {
            // ACTION_TIME_TICK reaches only receivers registered in code, not ones declared in the
            // manifest.
            application.registerReceiver(TimeTickReceiver(), IntentFilter(Intent.ACTION_TIME_TICK))
        }

        @JvmStatic
        fun report() {
            // Nothing is sent while no database is available or no events are stored.
            val db = StatApi.getDb() ?: return
            val events = db.findAll(Event::class.java)
            if (events.isEmpty()) return
            // A missing preference reads as an empty string, which Gson parses to null, so an
            // empty UserData is sent instead.
            val user = Base.gson.fromJson(SPUtils.getInstance().getString("user-data"), UserData::class.java) ?: UserData()
            HttpInstance.newsService(StatService::class.java).report(Report(user, events))
                .enqueue(object : Callback<HttpResult<Any>> {
                    override fun onResponse(call: Call<HttpResult<Any>>, response: Response<HttpResult<Any>>) {
                        // Only the events read before sending are deleted, so events saved while
                        // the request was in flight wait for the next tick. A missing body or any
                        // other code keeps all of them.
                        if (response.body()?.code == 200) db.delete(events)
                    }

                    override fun onFailure(call: Call<HttpResult<Any>>, t: Throwable) {
                        LogUtils.e("stat", t.message)
                    }
                })
        }
    }
}
