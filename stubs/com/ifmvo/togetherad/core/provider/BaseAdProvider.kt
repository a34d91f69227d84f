// Stand-in for TogetherAd's BaseAdProvider (com.ifmvo.togetherad.core.provider): answers each request the way a
// served ad would, posted on the main looper, with a blank view as the creative and the slot ids of its platform.
package com.ifmvo.togetherad.core.provider

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.ifmvo.togetherad.core.TogetherAd
import com.ifmvo.togetherad.core.custom.express2.NativeExpress2Ad
import com.ifmvo.togetherad.core.listener.BannerListener
import com.ifmvo.togetherad.core.listener.FullVideoListener
import com.ifmvo.togetherad.core.listener.InterListener
import com.ifmvo.togetherad.core.listener.NativeExpress2Listener
import com.ifmvo.togetherad.core.listener.RewardListener
import com.ifmvo.togetherad.core.listener.SplashListener

/**
 * Every request runs on the main looper and never reaches an ad network. An alias found in idMap
 * always loads and shows a blank view that can be clicked. Splash ads close after a fixed three
 * seconds, and reward ads always call onAdRewardVerify. TogetherAd's providers instead fetch real
 * creatives from their ad SDKs, and those requests can fail or end without a reward.
 */
private const val SPLASH_MILLIS = 3000L

internal fun blankAdView(context: Context, onClick: () -> Unit): View = View(context).apply {
    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    setOnClickListener { onClick() }
}

abstract class BaseAdProvider(private val idMap: Map<String, String>) {

    private val main = Handler(Looper.getMainLooper())
    private val banners = mutableListOf<View>()
    private val pending = mutableMapOf<String, () -> Unit>()

    private fun request(adProviderType: String, alias: String, onStart: () -> Unit, onFailed: (String) -> Unit, onSlot: (String) -> Unit) {
        main.post {
            TogetherAd.log("$adProviderType request $alias")
            onStart()
            val slot = idMap[alias]
            if (slot == null) onFailed("no slot id for $alias") else onSlot(slot)
        }
    }

    fun loadAndShowSplashAd(activity: Activity, adProviderType: String, alias: String, container: ViewGroup, listener: SplashListener) =
        request(adProviderType, alias, { listener.onAdStartRequest(adProviderType) }, { listener.onAdFailed(adProviderType, it) }) {
            listener.onAdLoaded(adProviderType)
            val view = blankAdView(container.context) { listener.onAdClicked(adProviderType) }
            container.addView(view)
            listener.onAdExposure(adProviderType)
            main.postDelayed({
                container.removeView(view)
                listener.onAdDismissed(adProviderType)
            }, SPLASH_MILLIS)
        }

    fun showBannerAd(activity: Activity, adProviderType: String, alias: String, container: ViewGroup, listener: BannerListener) =
        request(adProviderType, alias, { listener.onAdStartRequest(adProviderType) }, { listener.onAdFailed(adProviderType, it) }) {
            listener.onAdLoaded(adProviderType)
            val view = blankAdView(container.context) { listener.onAdClicked(adProviderType) }
            container.addView(view)
            banners.add(view)
            listener.onAdExpose(adProviderType)
        }

    fun destroyBannerAd() {
        banners.forEach { (it.parent as? ViewGroup)?.removeView(it) }
        banners.clear()
    }

    fun requestInterAd(activity: Activity, adProviderType: String, alias: String, listener: InterListener) =
        request(adProviderType, alias, { listener.onAdStartRequest(adProviderType) }, { listener.onAdFailed(adProviderType, it) }) {
            pending["inter"] = {
                listener.onAdExpose(adProviderType)
                listener.onAdClose(adProviderType)
            }
            listener.onAdLoaded(adProviderType)
        }

    private fun show(kind: String) {
        pending.remove(kind)?.let { main.post(it) }
    }

    fun showInterAd(activity: Activity) = show("inter")

    fun destroyInterAd() {
        pending.remove("inter")
    }

    fun requestRewardAd(activity: Activity, adProviderType: String, alias: String, listener: RewardListener) =
        request(adProviderType, alias, { listener.onAdStartRequest(adProviderType) }, { listener.onAdFailed(adProviderType, it) }) {
            pending["reward"] = {
                listener.onAdExpose(adProviderType)
                listener.onAdRewardVerify(adProviderType)
                listener.onAdClose(adProviderType)
            }
            listener.onAdLoaded(adProviderType)
        }

    fun showRewardAd(activity: Activity) = show("reward")

    fun requestFullVideoAd(activity: Activity, adProviderType: String, alias: String, listener: FullVideoListener) =
        request(adProviderType, alias, { listener.onAdStartRequest(adProviderType) }, { listener.onAdFailed(adProviderType, it) }) {
            pending["fullVideo"] = {
                listener.onAdShow(adProviderType)
                listener.onAdClose(adProviderType)
            }
            listener.onAdLoaded(adProviderType)
            listener.onAdVideoCached(adProviderType)
        }

    fun showFullVideoAd(activity: Activity) = show("fullVideo")

    fun getNativeExpress2AdList(activity: Activity, adProviderType: String, alias: String, maxCount: Int, listener: NativeExpress2Listener) =
        request(adProviderType, alias, { listener.onAdStartRequest(adProviderType) }, { listener.onAdFailed(adProviderType, it) }) { slot ->
            listener.onAdLoaded(adProviderType, List(maxCount) { NativeExpress2Ad(adProviderType, slot) })
        }

    fun destroyNativeExpressAd(adObject: Any) {
        (adObject as? NativeExpress2Ad)?.release()
    }
}
