// Stand-in for TogetherAd's listeners (com.ifmvo.togetherad.core.listener): the callbacks a provider answers with.
package com.ifmvo.togetherad.core.listener

interface SplashListener {
    fun onAdStartRequest(providerType: String)
    fun onAdFailed(providerType: String, failedMsg: String?)
    fun onAdLoaded(providerType: String)
    fun onAdClicked(providerType: String)
    fun onAdExposure(providerType: String)
    fun onAdDismissed(providerType: String)
}

interface BannerListener {
    fun onAdStartRequest(providerType: String)
    fun onAdFailed(providerType: String, failedMsg: String?)
    fun onAdLoaded(providerType: String)
    fun onAdClicked(providerType: String)
    fun onAdExpose(providerType: String)
    fun onAdClose(providerType: String)
}

interface InterListener {
    fun onAdStartRequest(providerType: String)
    fun onAdFailed(providerType: String, failedMsg: String?)
    fun onAdLoaded(providerType: String)
    fun onAdClicked(providerType: String)
    fun onAdExpose(providerType: String)
    fun onAdClose(providerType: String)
}

interface RewardListener {
    fun onAdStartRequest(providerType: String)
    fun onAdFailed(providerType: String, failedMsg: String?)
    fun onAdLoaded(providerType: String)
    fun onAdClicked(providerType: String)
    fun onAdExpose(providerType: String)
    fun onAdRewardVerify(providerType: String)
    fun onAdClose(providerType: String)
}

interface FullVideoListener {
    fun onAdStartRequest(providerType: String)
    fun onAdFailed(providerType: String, failedMsg: String?)
    fun onAdLoaded(providerType: String)
    fun onAdVideoCached(providerType: String)
    fun onAdClicked(providerType: String)
    fun onAdShow(providerType: String)
    fun onAdClose(providerType: String)
}

interface NativeExpress2Listener {
    fun onAdStartRequest(providerType: String)
    fun onAdFailed(providerType: String, failedMsg: String?)
    fun onAdLoaded(providerType: String, adList: List<Any>)
}

interface NativeExpress2ViewListener {
    fun onAdRenderFailed(providerType: String)
    fun onAdExposed(providerType: String)
    fun onAdClicked(providerType: String)
    fun onAdClose(providerType: String)
}
