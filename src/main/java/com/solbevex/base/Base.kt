/*
 * Holds process-wide settings, the current user and auth state. saveUser stores the user as JSON
 * under "task-" keys through SPUtils, getUser and initAuth read it back, and isLogin checks the
 * stored expiry. signature and appSign build hashed or encoded strings from the user secret and
 * the app's package and certificate.
 */
package com.solbevex.base

import android.app.Application
import android.text.TextUtils

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson
import com.solbevex.BaseConfig
import com.solbevex.model.Signature
import com.solbevex.model.User

object Base {

    var debug: Boolean = false
    var application: Application? = null
    var config: BaseConfig? = null
    private   var user: User? = null

    var gson = Gson()

    var url = "https://portal-web.service.example"

    var token = ""

    var title = "福利中心"
    var channel = "1"
    var version = "1.0.0"
    var appCode = "1001"
    var deviceId = "deviceId"
    var max = 100
    var appKey = ""
    var sign = ""//应用签名
    var isMax = false

    fun initAuth() {
        // getUser re-reads the stored JSON and refreshes the cached user used for the token
        // string.
        if (getUser() != null) {
            HttpInstance.token = "${user?.token_type} ${user?.access_token}"
        }
    }

    fun exitUser(): Boolean {
        return SPUtils.getInstance().contains("task-user")
    }

    fun getUser(): User? {
        val userStr = SPUtils.getInstance().getString("task-user")
        // With nothing stored, the previously cached user is returned unchanged.
        if (!userStr.isNullOrEmpty()) {
            user = gson.fromJson<User>(userStr, User::class.java)
        }
        return user
    }

    //app保存的token
    fun saveToken(token: String) {
        SPUtils.getInstance().put("task-token", token)
    }

    fun isTokenChanged(token: String): Boolean {
        // If no token was saved yet, any token counts as changed.
        return if (SPUtils.getInstance().contains("task-token")) {
            !TextUtils.equals(token, SPUtils.getInstance().getString("task-token"))
        } else {
            true
        }
    }

    fun saveUser(user: User) {
        this.user = user
        HttpInstance.token = "${user.token_type} ${user.access_token}"
        if (HttpInstance.token.trim().isNotEmpty()) {
            SPUtils.getInstance().put("task-auth", HttpInstance.token)
        }
        //过期时间
        user.expired = System.currentTimeMillis() + (user.expires_in - 24 * 60 * 60) * 1000
        user.channel = channel
        user.version = version
        SPUtils.getInstance().put("task-user", gson.toJson(user))
        SPUtils.getInstance().put("task-user-expired", user.expired)
    }

    //获取 sign
    fun signature(): Signature {
        val requestId = System.currentTimeMillis()
        if (user == null) {
            getUser()
        }

        // A missing or empty secret leaves the key as just "{request_id:N}".
        val secert = user?.Secret?.takeIf { it.isNotEmpty() } ?: ""

        val key = if (requestId.toString().isNotEmpty()) "{request_id:$requestId}$secert" else ""
        // For example, request id 1700000000000 and secret s hash "{request_id:1700000000000}s".
        // The lowercase hex digest and the id form the Signature.
        val md5Key = EncryptUtils.encryptMD5ToString(key.trim())
        val finshKey = md5Key.toLowerCase()
        return Signature(requestId.toString(), finshKey)
    }

    fun isLogin(): Boolean {
        return SPUtils.getInstance().getLong("task-user-expired", 0) > System.currentTimeMillis()
    }

    fun appSign():String{
        // This is computed once and cached in sign for the rest of the process.
        if (sign.isEmpty()){
            val key = AppUtils.getAppPackageName()
            val value = AppUtils.getAppSignaturesMD5()
            // Text such as "[AB:CD]" becomes "abcd" before "{package:name}abcd" is Base64-encoded.
            val finalValue = value?.toString()?.replace(":","")?.toLowerCase()?.replace("[","")?.replace("]","")
            val signStr = "{package:$key}$finalValue"
            sign =  EncodeUtils.base64Encode2String(signStr.toByteArray())
        }
        return sign
    }

    fun h5url(): String {
        // Debug mode, set through BaseApi.debug, ignores url and the appKey override.
        return if (debug) "http://203.0.113.10:58081" else url
    }
}
