/*
 * Copies the host app's key, channel, version and device id into the shared Base object at
 * startup, then restores any saved login token. BaseApi.init must run before Base values are read.
 */
package com.solbevex

import android.app.Application

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.solbevex.base.Base

object BaseApi {

    @JvmStatic
    fun init(application: Application,config: BaseConfig){
        Base.config = config
        Base.application = application
        Base.appKey = config.appKey

        Base.appCode = config.appKey
        Base.channel= config.channel
        Base.version = AppUtils.getAppVersionName()
        Base.deviceId = DeviceUtils.getUniqueDeviceId()
        // Only appKey "1002" replaces the default url; every other key keeps it.
        if ("1002" == Base.appKey) {
            Base.url = "https://card-web.service.example"
        }
        // Runs last, after every field above is set.
        Base.initAuth()
    }

    @JvmStatic
    fun debug(debug: Boolean){
        Base.debug  = debug
    }
}
