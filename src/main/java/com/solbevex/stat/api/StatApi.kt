/*
 * Records analytics events into a local StatDb and times how long they last. init must run first:
 * it saves a user and device snapshot as JSON under the "user-data" preference, opens the database
 * and starts the TimeTickReceiver. onEvent stores an Event and returns its uuid. time binds that
 * uuid to a caller's key in the in-memory events map, update later loads the stored Event by that
 * uuid and stamps its end time and duration, and clean drops the key. Listeners are kept in one
 * shared list that add and remove edit.
 */
package com.solbevex.stat.api

import android.app.Application

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ScreenUtils
import com.google.gson.Gson
import com.solbevex.base.Base
import com.solbevex.stat.db.StatDb
import com.solbevex.stat.model.Event
import com.solbevex.stat.model.UserData
import com.solbevex.stat.receiver.TimeTickReceiver

object StatApi {

    private var TAG = "StatApi"

    /**
     * add refuses duplicates. setListeners swaps in the caller's own list object, so later add and
     * remove calls change that list.
     */
    private var listeners:MutableList<StatListener> = mutableListOf()

    public fun getListeners():List<StatListener> {
        return listeners
    }

    public fun setListeners(listeners:MutableList<StatListener>) {
        this.listeners = listeners
    }

    /**
     * Stays null until init succeeds. Every database call goes through ?., so events sent before
     * then are not saved.
     */
    private var db: StatDb? = null

    public fun getDb():StatDb? {
        return db
    }

    public fun setDb(db: StatDb?) {
        this.db = db
    }

    private val gson = Gson()
    /**
     * Maps a caller key to the uuid of a stored Event. It lives only in memory and init empties
     * it.
     */
    private val events: MutableMap<String, String> = mutableMapOf()

    @JvmStatic
    fun add(listener:StatListener) {
        if (listeners.contains(listener)) {
            return
        }
        listeners.add(listener)
    }

    @JvmStatic
    fun remove(listener:StatListener) {
        listeners.remove(listener)
    }

    @JvmStatic
    fun init(application: Application) {
        events.clear()
        // Any exception skips the remaining steps, so if initUserData throws, the database is
        // never created.
        try {
            initUserData()
            db = StatDb.create(application)
            TimeTickReceiver.register(application)
            TimeTickReceiver.report()
        } catch (e: Exception) {
            LogUtils.e("stat", e.message)
        }
    }

    private fun initUserData() {
        // The user id is left empty when Base.exitUser() returns false.
        val user_id: String = if (Base.exitUser()) {
            Base.getUser()?.user_id.toString()
        } else ""
        // Width and height are joined by '*', so 1080 and 2340 give "1080*2340".
        val w_and_h: String =
            ScreenUtils.getScreenWidth().toString() + "*" + ScreenUtils.getScreenHeight()
                .toString()
        val channel: String = Base.channel //获取渠道号
        val network: String = NetworkUtils.getNetworkType().toString()
        val sysVersion: String = DeviceUtils.getSDKVersionName()
        val appVersion: String = AppUtils.getAppVersionName()
        val deviceId: String = DeviceUtils.getUniqueDeviceId()
        val phoneModel: String = DeviceUtils.getModel()
        // All values are Strings, so this order must match the UserData constructor. The last
        // three (comeFrom, coordinate, ip) are left empty.
        val data =
            UserData(
                user_id,
                channel,
                network,
                sysVersion,
                appVersion,
                w_and_h,
                deviceId,
                phoneModel,
                "",
                "",""
            )
        SPUtils.getInstance().put("user-data", gson.toJson(data))
    }

    @JvmStatic
    fun onEvent(eid: String, name: String, attributes: Map<String, String>): String? {
        try {
            val event = Event(eid, name, attributes)
            db?.save(event)
            // The uuid is returned even when db is null and nothing was saved. A non-numeric sdk_t
            // attribute makes the Event constructor throw, so the result is null.
            return event.uuid
        } catch (e: Exception) {
            LogUtils.e("stat", e.message)
        }
        return null
    }

    @JvmStatic
    fun update(key: String) {
        try {
            if (!events.containsKey(key)) return
            val event: Event? = db?.findById(events[key], Event::class.java)
            event?.let {
                it.et_e = System.currentTimeMillis()
                // For example, et_s 1000 and a current time of 4500 give a duration of 3500 ms.
                // The key stays mapped, so calling update again lengthens the duration.
                it.duration = event.et_e - event.et_s
                db?.update(event)
            }
        } catch (e: Exception) {
            LogUtils.e("stat", e.message)
        }
    }

    @JvmStatic
    fun time(key: String, uuid: String) {
        // An empty key or uuid is ignored. A repeated key overwrites the earlier uuid.
        if (key.isEmpty() || uuid.isEmpty()) return
        events[key] = uuid
    }

    @JvmStatic
    fun clean(key: String) {
        if (key.isEmpty()) return
        events.remove(key)
    }
}
