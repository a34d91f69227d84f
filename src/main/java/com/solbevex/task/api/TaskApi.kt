/*
 * Connects the host app to a task and reward service: it authenticates an app token, registers
 * device details, claims a new-user cash reward and opens the task web screen. `Base` holds the
 * token and cached user that these calls read and write. Results of authentication and network
 * failures go out to a shared listener list. Requests are enqueued with Retrofit, so results
 * arrive later in callbacks and nothing is returned to the caller. `open` and `redPackage` check
 * for a token or a login first, so `auth` is expected to run before them.
 */
package com.solbevex.task.api

import android.app.Application
import android.provider.Settings

import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.solbevex.base.Base
import com.solbevex.base.HttpInstance
import com.solbevex.base.HttpResult
import com.solbevex.model.User
import com.solbevex.task.TaskActivity
import com.solbevex.task.TaskRedPackageActivity
import com.solbevex.task.service.TaskService

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object TaskApi {
    var TAG: String = "TaskApi"
    /**
     * `onTaskAuth` and `onTaskError` callbacks iterate this list directly. `add` skips a listener
     * already present by `equals`, so registering one twice still gives a single notification.
     */
    var listeners: MutableList<TaskListener> = ArrayList()

    @JvmStatic
    fun init(application: Application){

    }

    @JvmStatic
    fun add(listener: TaskListener){
        if (!listeners.contains(listener)){
            listeners.add(listener)
        }
    }

    @JvmStatic
    fun remove(listener: TaskListener){
        listeners.remove(listener)
    }

    @JvmStatic
    @JvmOverloads
    fun open(url: String? = null){
        // This only checks that a token is set. `auth` stores `Base.token` before its request
        // finishes, so this check passes even while authentication is pending or after it failed.
        val token= Base.token;
        if(token.isNullOrEmpty()){
            ToastUtils.showShort("未获取认证，请先获取认证");
            return;
        }
        // A null or empty url falls back to `Base.h5url()`. Both branches do nothing when
        // `Base.application` is null.
        if (url.isNullOrEmpty()){
            val app= Base.application;
            app?.let { TaskActivity.start(it, Base.h5url()) }
        }else{
            Base.application?.let { TaskActivity.start(it, url) }
        }
    }

    @JvmStatic
    fun auth(appToken: String){
        // The token is stored before any check or request, whatever the server later answers.
        Base.token = appToken
        // The server is called when no user is logged in or when `Base.isTokenChanged` reports a
        // change. Otherwise the cached user is reported to listeners with no request at all.
        if (!Base.isLogin() || Base.isTokenChanged(appToken)) {
            val params = mutableMapOf(
                "platName" to "android",
                "deviceId" to DeviceUtils.getUniqueDeviceId(),
                "appSign" to Base.appSign(),
                "appToken" to appToken,
                "appCode" to Base.appCode
            )
            HttpInstance.taskService(TaskService::class.java)
                .getAuth(params)
                .enqueue(object : Callback<HttpResult<User>> {
                    override fun onResponse(
                        call: Call<HttpResult<User>>,
                        response: Response<HttpResult<User>>
                    ) {
                        LogUtils.d(TAG, " 1==>" + response.body())
                        // Success needs two checks: the HTTP status must be 200 and the body's own
                        // code must be 200. A null body gives a null code, which takes the toast
                        // branch.
                        if (response.code() == 200) {
                            val code = response.body()?.code
                            val msg = response.body()?.msg
                            if (code != 200) {
                                ToastUtils.showShort(msg)
                            } else {
                                val userData = response.body()?.data
                                if (userData != null) {
                                    val user: User = userData
                                    // The user and token are saved only on full success. A body
                                    // with null data saves nothing and notifies no listener.
                                    Base.saveUser(user)
                                    Base.saveToken(appToken)
                                    try {
                                        // An exception thrown by one listener ends the loop and is
                                        // swallowed, so listeners after it are not called.
                                        for (listener in listeners) {
                                            listener.onTaskAuth(user)
                                        }
                                    } catch (e: Exception) {
                                    }
                                }
                            }
                        } else {
                            ToastUtils.showShort("请求错误、请查看网络是否正常或联系开发者");
                        }
                    }

                    override fun onFailure(call: Call<HttpResult<User>>, t: Throwable) {
                        try {
                            for (listener in listeners) {
                                // Transport failures report code 0. The message is the throwable's
                                // message, or the text "null" when it has none.
                                listener.onTaskError(0, t.message.toString())
                            }
                        } catch (e: Exception) {
                        }
                        LogUtils.e(TAG, " 1==>" + t.message)
                    }
                })
        } else {
            // Same token as the logged-in session: reuse the cached user.
            if (Base.isLogin()) {
                // The cast throws if `getUser` returns null or something that is not a `User`.
                val user = Base.getUser() as User
                try {
                    for (listener in listeners) {
                        listener.onTaskAuth(user)
                    }
                } catch (e: java.lang.Exception) {
                }
            }
        }
    }

    @JvmStatic
    fun register() {
        // Reading the Bluetooth name may throw or return null. Either case sends an empty
        // `deviceName` rather than stopping registration.
        val blueName = try {
            Settings.Secure.getString(Utils.getApp().getContentResolver(), "bluetooth_name") ?: ""
        } catch (e: Exception) {
            ""
        }
        val params = mapOf(
            "imei" to DeviceUtils.getUniqueDeviceId(),
            "platName" to "android",
            "deviceName" to blueName,
            "brand" to DeviceUtils.getManufacturer(),
            "deviceId" to DeviceUtils.getUniqueDeviceId(),
            "appCode" to Base.appCode
        )
        HttpInstance.taskService(TaskService::class.java)
            .register(params)
            .enqueue(object : Callback<HttpResult<Any>> {
                // A response is only logged. Its status is not checked and listeners hear nothing,
                // unlike `onFailure`, which notifies them.
                override fun onResponse(call: Call<HttpResult<Any>>, response: Response<HttpResult<Any>>) {
                    LogUtils.d(TAG, " 1==>" + response.body())
                }
                override fun onFailure(call: Call<HttpResult<Any>>, t: Throwable) {
                    try {
                        for (listener in listeners) {
                            listener.onTaskError(0, t.message.toString())
                        }
                    } catch (e: java.lang.Exception) {
                    }
                    LogUtils.e(TAG, " 1==>" + t.message)
                }
            })
    }

    fun redPackage() {
        if (Base.isLogin()) {
            val params = mapOf(
                "platName" to "android",
                "deviceId" to DeviceUtils.getUniqueDeviceId(),
                "appCode" to Base.appCode
            )
            HttpInstance.taskService(TaskService::class.java)
                .rewardCash(params)
                .enqueue(object : Callback<HttpResult<Any>> {
                    override fun onResponse(call: Call<HttpResult<Any>>, response: Response<HttpResult<Any>>) {
                        LogUtils.d(TAG, " 999999999==>" + response.body())
                        if (response.code() == 200) {
                            val code = response.body()?.code
                            val msg = response.body()?.msg
                            LogUtils.d(TAG, " 999999999==>" + response.body()?.data.toString())
                            if (code != 200) {
                                ToastUtils.showShort(msg)
                            } else {
                                // The data field is turned to text and parsed as a JSON object. It
                                // must hold a numeric `newUserAwardCash`, or the parse or
                                // `getDouble` throws inside this callback. A value of 1.5, for
                                // example, is stored as 1.5f on the cached user, which is saved
                                // before the reward screen opens.
                                val json = JSONObject(response.body()?.data.toString())
                                val user = Base.getUser() as User
                                user?.newUserAwardCash = json.getDouble("newUserAwardCash").toFloat()
                                Base.saveUser(user)
                                Base.application?.let { TaskRedPackageActivity.start(it) }
                            }
                        } else {
                            ToastUtils.showShort("请求错误、请查看网络是否正常或联系开发者")
                        }
                    }

                    // Unlike `auth` and `register`, a failure here is only logged and no listener
                    // is told.
                    override fun onFailure(call: Call<HttpResult<Any>>, t: Throwable) {
                        LogUtils.e(TAG, " 1==>" + t.message)
                    }
                })
        } else {
            ToastUtils.showShort("未获取认证、无法领取红包")
        }
    }

}
