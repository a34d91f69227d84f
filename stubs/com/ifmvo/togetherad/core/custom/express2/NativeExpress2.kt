// Stand-in for TogetherAd's express feed ads (com.ifmvo.togetherad.core.custom.express2): the served ad object,
// the template that picks a view per provider type, and the view that shows a blank creative in a container.
package com.ifmvo.togetherad.core.custom.express2

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.ifmvo.togetherad.core.listener.NativeExpress2ViewListener
import com.ifmvo.togetherad.core.provider.blankAdView

private const val EXPRESS_HEIGHT_DP = 80

class NativeExpress2Ad(val providerType: String, val slotId: String) {
    private var view: View? = null
    internal var released = false
        private set

    internal fun attach(container: ViewGroup, adView: View) {
        view?.let { (it.parent as? ViewGroup)?.removeView(it) }
        view = adView
        container.addView(adView)
    }

    internal fun release() {
        view?.let { (it.parent as? ViewGroup)?.removeView(it) }
        view = null
        released = true
    }
}

abstract class BaseNativeExpress2Template {
    abstract fun getNativeExpress2View(adProviderType: String): BaseNativeExpress2View
}

abstract class BaseNativeExpress2View {
    internal fun showNativeExpress2(activity: Activity, ad: NativeExpress2Ad, container: ViewGroup, listener: NativeExpress2ViewListener?) {
        if (ad.released || activity.isFinishing) {
            listener?.onAdRenderFailed(ad.providerType)
            return
        }
        val adView = blankAdView(container.context) { listener?.onAdClicked(ad.providerType) }
        adView.layoutParams.height = (EXPRESS_HEIGHT_DP * container.resources.displayMetrics.density).toInt()
        ad.attach(container, adView)
        Handler(Looper.getMainLooper()).post { listener?.onAdExposed(ad.providerType) }
    }
}
