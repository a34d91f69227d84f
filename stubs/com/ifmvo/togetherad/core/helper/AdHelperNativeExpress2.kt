// Stand-in for TogetherAd's AdHelperNativeExpress2: shows a served express ad through the template's view for its provider.
package com.ifmvo.togetherad.core.helper

import android.app.Activity
import android.view.ViewGroup
import com.ifmvo.togetherad.core.custom.express2.BaseNativeExpress2Template
import com.ifmvo.togetherad.core.custom.express2.NativeExpress2Ad
import com.ifmvo.togetherad.core.listener.NativeExpress2ViewListener

object AdHelperNativeExpress2 {
    fun show(activity: Activity, adObject: Any, container: ViewGroup, helper: BaseNativeExpress2Template, listener: NativeExpress2ViewListener? = null) {
        val ad = adObject as? NativeExpress2Ad
        if (ad == null) {
            listener?.onAdRenderFailed(adObject.javaClass.name)
            return
        }
        helper.getNativeExpress2View(ad.providerType).showNativeExpress2(activity, ad, container, listener)
    }
}
