package com.solbevex.task

import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.solbevex.base.Base

// Hands the current request signature to the web page as JSON.
internal object SecretKeyBridgeHandler : BridgeHandler {
    override fun handler(data: String?, function: CallBackFunction) {
        val signature = Base.signature()
        function.onCallBack(Base.gson.toJson(signature))
    }
}
