/*
 * Wraps the TogetherAd SDKs so the app can show splash, banner, interstitial, rewarded,
 * full-screen video and native express ads from one provider type picked at init. Each request
 * method (showSplash, showBanner, showInter, showReward, getExpressList, showFullVideo) runs the
 * same gates in order: the on/off switch and init flag, the key in the chosen SDK's id map, a
 * lazily loaded BaseAdProvider for defaultAd, then an hourly per-key cap kept in
 * SharedPreferences. A rejected gate reaches the caller through Listener.onError and a false
 * return. SDK callbacks are forwarded to the Listener, bump the hourly counter on load and, when
 * stat is on, report clicks, exposures and closes to StatApi under the placement key. The object
 * also receives activity lifecycle callbacks, tracks foreground state and frees ads when
 * activities are destroyed.
 */
package com.solbevex.ad

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.ViewGroup

import com.ifmvo.togetherad.baidu.TogetherAdBaidu
import com.ifmvo.togetherad.core.TogetherAd
import com.ifmvo.togetherad.core.config.AdProviderLoader
import com.ifmvo.togetherad.core.custom.express2.BaseNativeExpress2Template
import com.ifmvo.togetherad.core.custom.express2.BaseNativeExpress2View
import com.ifmvo.togetherad.core.helper.AdHelperNativeExpress2
import com.ifmvo.togetherad.core.listener.BannerListener
import com.ifmvo.togetherad.core.listener.FullVideoListener
import com.ifmvo.togetherad.core.listener.InterListener
import com.ifmvo.togetherad.core.listener.NativeExpress2Listener
import com.ifmvo.togetherad.core.listener.NativeExpress2ViewListener
import com.ifmvo.togetherad.core.listener.RewardListener
import com.ifmvo.togetherad.core.listener.SplashListener
import com.ifmvo.togetherad.core.provider.BaseAdProvider
import com.ifmvo.togetherad.csj.TogetherAdCsj
import com.ifmvo.togetherad.csj.native_.express.NativeExpress2ViewCsj
import com.ifmvo.togetherad.csj.provider.CsjProvider
import com.ifmvo.togetherad.gdt.TogetherAdGdt
import com.ifmvo.togetherad.gdt.native_.express2.NativeExpress2ViewGdt
import com.ifmvo.togetherad.gdt.other.DownloadConfirmHelper
import com.ifmvo.togetherad.gdt.provider.GdtProvider
import com.solbevex.ad.data.AdType
import com.solbevex.ad.data.Advertiser
import com.solbevex.ad.log.L
import com.solbevex.stat.api.StatApi

import java.text.SimpleDateFormat
import java.util.Random

/**
 * 广告类，代码关键位置添加了注释，方便阅读代码
 * [stat] 统计
 * [count] 广告计数
 * [open] 开关
 */
object AdHelper : Application.ActivityLifecycleCallbacks {

    /**
     * 当前默认的广告
     */
    private var defaultAd = AdType.GDT

    /**
     * 默认广告ID
     */
    private var defaultAds: MutableMap<String, String> = mutableMapOf()

    /**
     * 静态context
     */
    private var context: Application? = null

    /**
     * 是否初始化
     */
    private var init = false

    /**
     * 是否开启统计
     */
    var stat: Boolean = false

    /**
     * 广告提供商
     */
    private var adProvider: BaseAdProvider? = null

    /**
     * 开关
     */
    var open = true


    /**
     * 快速创建 初始化广告SDK
     * @param context  Application
     * @param advertiser   广告配置 ,广告ID必须和广告类型对应 int, csj 穿山甲, bd 百度, gdt广点通, mi 小米
     */
    @JvmStatic
    fun init(context: Application, advertiser: Advertiser) {
        // defaultAd is set here and then set again by the list overload; with a one-element list
        // that overload picks the same element, so the type ends up unchanged.
        defaultAd = advertiser.type
        init(context, listOf(advertiser))

    }

    /**
     * Source of the random provider pick in init; one instance serves every call.
     */
    private val random = Random()

    /**
     * @param context  Application
     * @param advertisers   广告配置 ,广告ID必须和广告类型对应 int, csj 穿山甲, bd 百度, gdt广点通, mi 小米
     */
    @JvmStatic
    fun init(context: Application, advertisers: List<Advertiser>) {
        // Kept so initSP can open the preferences file later in this same call.
        this.context = context
        TogetherAd.printLogEnable = false
        // Picks one advertiser at random as the provider type. Random.nextInt throws for a bound
        // of zero, so the list must not be empty. With two entries of different types, each has a
        // one-in-two chance, and only the picked type's SDK is set up below.
        defaultAd = advertisers[random.nextInt(advertisers.size)].type
        // Only advertisers whose type equals the picked defaultAd are initialized; the rest are
        // skipped. If several entries share that type, each one's SDK init runs and the last one's
        // ads map ends up in defaultAds.
        advertisers.forEach {
            when (defaultAd) {
                AdType.CSJ -> {
                    if (AdType.CSJ == it.type) {
                        L.Forest.i("CSJ adProvider is init")
                        TogetherAdCsj.supportMultiProcess = true //兼容多进程
                        TogetherAdCsj.debug = false
                        TogetherAdCsj.allowShowNotify = false //不显示Notify
                        TogetherAdCsj.directDownloadNetworkType = -1
                        TogetherAdCsj.init(context, it.type.type, it.appId, context.getString(R.string.app_name), ads = it.ads)
                        // defaultAds is the id map that adId reads for stats, so it holds the ads
                        // of the type that was actually initialized.
                        defaultAds = it.ads
                    }
                }
                AdType.GDT -> {
                    if (AdType.GDT == it.type) {
                        L.Forest.i("GDT adProvider is init")
                        TogetherAdGdt.downloadConfirmListener = DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER
                        TogetherAdGdt.init(context, it.type.type, it.appId, it.ads)
                        defaultAds = it.ads
                    }
                }
                AdType.BAIDU -> {
                    if (AdType.BAIDU == it.type) {
                        L.Forest.i("Baidu adProvider is init")
                        TogetherAdBaidu.init(context, it.type.type, it.appId, it.ads)
                        defaultAds = it.ads
                    }
                }
                else -> {
                }
            }
        }
        // Must run after context is set, because initSP reads it to open the preferences.
        initSP()
        // Only from here on do the show methods pass their init check; if an SDK init above
        // throws, the exception leaves this flag false.
        init = true

        // Registering this object lets the start and stop callbacks track foreground state and
        // lets onActivityDestroyed free ads for each destroyed activity.
        context.registerActivityLifecycleCallbacks(this)
    }

    private fun containsKey(key: String): Boolean {
        // Checks the key against the id map held by the SDK object for defaultAd, not against
        // defaultAds. Any other type, such as AdType.MI, returns false, so every keyed request for
        // it ends with the "not contains key" error.
        return when (defaultAd) {
            AdType.CSJ -> TogetherAdCsj.idMapCsj.containsKey(key)
            AdType.GDT -> TogetherAdGdt.idMapGDT.containsKey(key)
            AdType.BAIDU -> TogetherAdBaidu.idMapBaidu.containsKey(key)
            else -> false
        }
    }

    /**
     * 数量计数
     */
    private var count: Int = 0

    /**
     * 配置计数,用于忽略配置变化引起的活动重启
     */
    private var mConfigCount: Int = 0

    /**
     * 前台计数
     */
    private var mForegroundCount: Int = 0

    /**
     * 是否在后台状态
     */
    private var mIsBackground: Boolean = false

    /**
     * 每小时最大次数
     */
    private var max = 100

    /**
     * 每小时最大次数表,那些位置需要控制其他次数的位置,
     * 没有配置那么就是全部用统一默认最大次数[max]
     */
    private var maxMap: Map<String, Int> = mutableMapOf()

    /**
     * 每小时最大次数,
     * 建议根据广告平台设置的最大广告请求数
     */
    @JvmStatic
    fun max(map: Map<String, Int>) {
        // An empty map is ignored and leaves the previous maxMap in place; a non-empty map
        // replaces it whole instead of merging entries.
        if (map.isNotEmpty()) maxMap = map
    }


    /**
     * 每小时最大次数,
     * 建议根据广告平台设置的最大广告请求数
     */
    @JvmStatic
    fun max(max: Int) {
        // Global hourly cap that isMax applies to every key; a per-key entry in maxMap is checked
        // first, but this cap still applies after it.
        this.max = max
    }


    /**
     * 开关
     * 默认true: 开启
     */
    @JvmStatic
    fun open(open: Boolean) {
        // When false, every show method and getExpressList reject the request up front with code
        // -1 and return false.
        this.open = open
    }

    /**
     * 设置是否统计: 默认false
     * 此设置顺序在添加广告的最前面
     */
    @JvmStatic
    fun stat(stat: Boolean) {
        // Read inside the SDK callbacks at the moment they fire, so changing it while an ad is on
        // screen affects that ad's later click and exposure reports.
        this.stat = stat
    }

    /**
     * 设置默认广告
     */
    @JvmStatic
    fun setDefaultAd(type: AdType) {
        // Dropping the cached provider on a change makes the next call load one for the new type
        // through AdProviderLoader, and containsKey then checks the new type's SDK map. defaultAds
        // is not touched, so adId still reads the map set at init.
        if (type != defaultAd) adProvider = null
        defaultAd = type
    }

    /**
     * 是否是默认广告,一般由于开屏的时候,启动时设置默认广告
     */
    @JvmStatic
    fun isAd(type: AdType) = type == defaultAd

    /**
     * 开机广告
     * 此广告调用在调用广告SDK初始化之后
     * [key] 配置类:[Listener.Key]
     */
    @JvmStatic
    fun showSplash(activity: Activity, container: ViewGroup, key: String, listener: Listener? = object : Listener {}): Boolean {
        // Gate order matters: switch and init flag first, then the key check, then the lazy
        // provider load, then the hourly cap. Setup rejections use code -1, the cap uses 100, and
        // SDK failures reported later use 0.
        if (!open || !init) {
            listener?.onError(-1, "ad is not open or is not init")
            return false
        }

        if (!containsKey(key)) {
            listener?.onError(-1, "ad is not contains key:${key}")
            return false
        }

        // The provider is loaded once and cached in adProvider for all ad forms until setDefaultAd
        // changes the type.
        if (adProvider == null) {
            L.Forest.i("adProvider is null")
            adProvider = AdProviderLoader.loadAdProvider(defaultAd.type)
        }

        // A null result means no provider could be loaded for defaultAd.type, so the request stops
        // before the cap check.
        if (adProvider == null) {
            listener?.onError(-1, "defaultAd.type is not init")
            return false
        }

        // Checked before any request is made, so a placement that has reached its hourly limit
        // never reaches the SDK.
        if (isMax(key)) {
            listener?.onError(100, "max request ad")
            return false
        }

        // Clears any earlier splash in the container before the provider adds the new one.
        container.removeAllViews()

        // The provider loads and shows the splash in one call; the callbacks below map its events
        // onto the Listener.
        adProvider?.loadAndShowSplashAd(activity, defaultAd.type, key, container, object : SplashListener {
            override fun onAdFailed(providerType: String, failedMsg: String?) {
                L.Forest.e("onAdFailed, %s %s", providerType, failedMsg)
                // failedMsg may be null; Kotlin's toString on a null value yields the text "null"
                // instead of failing.
                listener?.onError(0, failedMsg.toString())
            }

            override fun onAdStartRequest(providerType: String) {
                L.Forest.i("onAdStartRequest, %s", providerType)
                listener?.onRequest()
            }


            override fun onAdLoaded(providerType: String) {
                L.Forest.i("onAdLoaded, %s", providerType)
                // The hourly counter grows only on a successful load, not on start or failure, so
                // failed requests do not use up the cap.
                count(key)
                listener?.onLoaded()
            }


            override fun onAdClicked(providerType: String) {
                L.Forest.i("onAdClicked, %s", providerType)
                listener?.onClicked()
                // Click reports go out only when stat is on and the key has an id in defaultAds.
                // sdk_t gets a fixed string per listed type, and any other type leaves it unset.
                if (stat) {
                    val id = adId(key)
                    if (!id.isNullOrEmpty()) {
                        val map = mutableMapOf<String, String>()
                        map["ad_id"] = id
                        when (defaultAd) {
                            AdType.CSJ -> map["sdk_t"] = "1"
                            AdType.GDT -> map["sdk_t"] = "2"
                            AdType.MI -> map["sdk_t"] = "3"
                            AdType.BAIDU -> map["sdk_t"] = "4"
                        }
                        map["ec"] = "clicked"
                        StatApi.onEvent(id, "开屏点击", map)
                    }
                }
            }


            override fun onAdExposure(providerType: String) {
                L.Forest.i("onAdExposure, %s", providerType)
                listener?.onExposed()
                if (stat) {
                    val id = adId(key)
                    if (!id.isNullOrEmpty()) {
                        val map = mutableMapOf<String, String>()
                        map["ad_id"] = id
                        when (defaultAd) {
                            AdType.CSJ -> map["sdk_t"] = "1"
                            AdType.GDT -> map["sdk_t"] = "2"
                            AdType.MI -> map["sdk_t"] = "3"
                            AdType.BAIDU -> map["sdk_t"] = "4"
                        }
                        map["ec"] = "exposure"
                        // When StatApi returns a non-empty event name it is stored against key
                        // with StatApi.time, so the later dismiss can act on the same key.
                        val event = StatApi.onEvent(id, "开屏曝光", map)
                        if (!event.isNullOrEmpty()) StatApi.time(key, event)
                    }
                }
            }


            override fun onAdDismissed(providerType: String) {
                L.Forest.i("onAdDismissed, %s", providerType)
                listener?.onClosed()
                if (stat) {
                    // On dismiss StatApi.update and then StatApi.clean run for the key used by the
                    // exposure's time call; both are skipped when the key has no ad id.
                    if (!adId(key).isNullOrEmpty()) {
                        StatApi.update(key)
                        StatApi.clean(key)
                    }
                }
            }
        })

        // True only means the request went to the provider; whether an ad appears is reported
        // through the listener callbacks.
        return true
    }

    /**
     * banner广告 (640:100)
     * 此广告调用在调用广告SDK初始化之后
     * [container]的宽度会被设为屏幕宽度,高度按 640:100 的比例计算
     *  配置类:[Listener.Key]
     */
    @JvmStatic
    fun showBanner(activity: Activity, container: ViewGroup, key: String, listener: Listener? = object : Listener {}): Boolean {

        if (!open || !init) {
            listener?.onError(-1, "ad is not open or is not init")
            return false
        }

        if (!containsKey(key)) {
            listener?.onError(-1, "ad is not contains key:${key}")
            return false
        }

        if (adProvider == null) {
            L.Forest.i("adProvider is null")
            adProvider = AdProviderLoader.loadAdProvider(defaultAd.type)
        }

        if (adProvider == null) {
            listener?.onError(-1, "defaultAd.type is not init")
            return false
        }

        if (isMax(key)) {
            listener?.onError(100, "max request ad")
            return false
        }

        val width = getScreenWidth(activity)
        // The container gets the full screen width and a 640:100 height: for a 1080 px screen the
        // height is 1080 / 6.4 = 168.75, truncated to 168 px. The container must already have
        // layout params, since their fields are written directly.
        val height = width / 6.4
        container.layoutParams.width = width
        container.layoutParams.height = height.toInt()

        //自定义配置
        if (defaultAd == AdType.CSJ) {
            // CSJ takes its size in dp. At density 3.0 the width goes through the Float overload,
            // 1080 / 3 + 0.5 = 360.5 truncated to 360, while the height 168 uses the Int overload
            // and stays 56.5 as a Float.
            CsjProvider.Banner.setExpressViewAcceptedSize(px2dp(width.toFloat()), px2dp(height.toInt()))
            CsjProvider.Banner.slideIntervalTime = 20
        }

        if (defaultAd == AdType.GDT) {
            GdtProvider.Banner.slideIntervalTime = 20
        }

        // Earlier banner views are removed first so they do not stay beside the new one.
        container.removeAllViews()

        // Besides failure, start and load, the banner listener has onAdClose and onAdExpose; each
        // maps to the matching Listener call.
        adProvider?.showBannerAd(activity, defaultAd.type, key, container, object : BannerListener {
            override fun onAdFailed(providerType: String, failedMsg: String?) {
                L.Forest.e("onAdFailed, %s %s", providerType, failedMsg)
                listener?.onError(0, failedMsg.toString())
            }

            override fun onAdStartRequest(providerType: String) {
                L.Forest.i("onAdStartRequest, %s", providerType)
                listener?.onRequest()
            }

            override fun onAdLoaded(providerType: String) {
                L.Forest.i("onAdLoaded, %s", providerType)
                // Counted on load, as for every other ad form, before the Listener hears of it.
                count(key)
                listener?.onLoaded()
            }

            override fun onAdClose(providerType: String) {
                listener?.onClosed()
                if (stat) {
                    // The stats cleanup runs only if an ad id exists for the key, matching the
                    // condition under which the exposure stored its event.
                    if (!adId(key).isNullOrEmpty()) {
                        StatApi.update(key)
                        StatApi.clean(key)
                    }
                }
            }

            override fun onAdClicked(providerType: String) {
                L.Forest.i("onAdClicked, %s", providerType)
                listener?.onClicked()
                if (stat) {
                    val id = adId(key)
                    if (!id.isNullOrEmpty()) {
                        val map = mutableMapOf<String, String>()
                        map["ad_id"] = id
                        when (defaultAd) {
                            AdType.CSJ -> map["sdk_t"] = "1"
                            AdType.GDT -> map["sdk_t"] = "2"
                            AdType.MI -> map["sdk_t"] = "3"
                            AdType.BAIDU -> map["sdk_t"] = "4"
                        }
                        map["ec"] = "clicked"
                        StatApi.onEvent(id, "横幅点击", map)
                    }
                }
            }

            // Banner exposure sends the same fields as a click with ec set to exposure, and pairs
            // the returned event name with the key for the close to finish.
            override fun onAdExpose(providerType: String) {
                listener?.onExposed()
                if (stat) {
                    val id = adId(key)
                    if (!id.isNullOrEmpty()) {
                        val map = mutableMapOf<String, String>()
                        map["ad_id"] = id
                        when (defaultAd) {
                            AdType.CSJ -> map["sdk_t"] = "1"
                            AdType.GDT -> map["sdk_t"] = "2"
                            AdType.MI -> map["sdk_t"] = "3"
                            AdType.BAIDU -> map["sdk_t"] = "4"
                        }
                        map["ec"] = "exposure"
                        val event = StatApi.onEvent(id, "横幅曝光", map)
                        if (!event.isNullOrEmpty()) StatApi.time(key, event)
                    }
                }
            }
        })

        return true
    }

    /**
     * Can run before any show call, so it loads the provider itself when none is cached. Any
     * exception from loading or destroying is caught and only reported, so lifecycle callers never
     * see it.
     */
    @JvmStatic
    fun destroyBanner() {
        try {
            if (adProvider == null) {
                L.Forest.i("adProvider is null")
                adProvider = AdProviderLoader.loadAdProvider(defaultAd.type)
            }
            adProvider?.destroyBannerAd()
        } catch (e: Exception) {
            L.Forest.e("destroyBanner, %s", e.message)
        }
    }

    /**
     * 插屏广告
     * 此广告调用在调用广告SDK初始化之后
     * 配置类:[Listener.Key]
     */
    @JvmStatic
    fun showInter(activity: Activity, key: String, listener: Listener? = object : Listener {}): Boolean {

        // Same four gates as showSplash; an interstitial needs no container.
        if (!open || !init) {
            listener?.onError(-1, "ad is not open or is not init")
            return false
        }

        if (!containsKey(key)) {
            listener?.onError(-1, "ad is not contains key:${key}")
            return false
        }

        if (adProvider == null) {
            L.Forest.i("adProvider is null")
            adProvider = AdProviderLoader.loadAdProvider(defaultAd.type)
        }

        if (adProvider == null) {
            listener?.onError(-1, "defaultAd.type is not init")
            return false
        }

        if (isMax(key)) {
            listener?.onError(100, "max request ad")
            return false
        }

        val screenWidth = getScreenWidth(activity)
        // The interstitial is five sixths of the screen width with a 3:2 shape, using integer
        // division at each step: for 1080 px, 1080 / 6 * 5 = 900 and 900 / 3 * 2 = 600; for 1000
        // px, 166 * 5 = 830 and 276 * 2 = 552.
        val width = screenWidth / 6 * 5
        val height = width / 3 * 2

        if (defaultAd == AdType.CSJ) {
            // Only CSJ gets this size; the Int overload of px2dp returns Float, so at density 3.0
            // the values are 300.5 and 200.5.
            CsjProvider.Inter.setExpressViewAcceptedSize(px2dp(width), px2dp(height))
        }

        // The interstitial is requested here and shown from the load callback; this method returns
        // true before either happens.
        adProvider?.requestInterAd(activity, defaultAd.type, key, object : InterListener {
            override fun onAdFailed(providerType: String, failedMsg: String?) {
                L.Forest.e("onAdFailed, %s %s", providerType, failedMsg)
                listener?.onError(0, failedMsg.toString())
            }

            override fun onAdStartRequest(providerType: String) {
                L.Forest.i("onAdStartRequest, %s", providerType)
                listener?.onRequest()
            }

            override fun onAdLoaded(providerType: String) {
                L.Forest.i("onAdLoaded, %s", providerType)
                count(key)
                // Shown right after it is counted, through whatever provider adProvider holds when
                // the callback runs.
                adProvider?.showInterAd(activity)
                listener?.onLoaded()
            }

            override fun onAdClose(providerType: String) {
                listener?.onClosed()
                if (stat) {
                    if (!adId(key).isNullOrEmpty()) {
                        StatApi.update(key)
                        StatApi.clean(key)
                    }
                }
            }

            override fun onAdClicked(providerType: String) {
                L.Forest.i("onAdClicked, %s", providerType)
                listener?.onClicked()
                if (stat) {
                    val id = adId(key)
                    if (!id.isNullOrEmpty()) {
                        val map = mutableMapOf<String, String>()
                        map["ad_id"] = id
                        when (defaultAd) {
                            AdType.CSJ -> map["sdk_t"] = "1"
                            AdType.GDT -> map["sdk_t"] = "2"
                            AdType.MI -> map["sdk_t"] = "3"
                            AdType.BAIDU -> map["sdk_t"] = "4"
                        }
                        map["ec"] = "clicked"
                        StatApi.onEvent(id, "插屏点击", map)
                    }
                }
            }

            override fun onAdExpose(providerType: String) {
                listener?.onExposed()
                if (stat) {
                    val id = adId(key)
                    if (!id.isNullOrEmpty()) {
                        val map = mutableMapOf<String, String>()
                        map["ad_id"] = id
                        when (defaultAd) {
                            AdType.CSJ -> map["sdk_t"] = "1"
                            AdType.GDT -> map["sdk_t"] = "2"
                            AdType.MI -> map["sdk_t"] = "3"
                            AdType.BAIDU -> map["sdk_t"] = "4"
                        }
                        map["ec"] = "exposure"
                        val event = StatApi.onEvent(id, "插屏曝光", map)
                        if (!event.isNullOrEmpty()) StatApi.time(key, event)
                    }
                }
            }
        })

        return true
    }

    @JvmStatic
    fun destroyInter() {
        try {
            if (adProvider == null) {
                L.Forest.i("adProvider is null")
                adProvider = AdProviderLoader.loadAdProvider(defaultAd.type)
            }
            adProvider?.destroyInterAd()
        } catch (e: Exception) {
            L.Forest.e("destroyInter, %s", e.message)
        }
    }

    /**
     * 激励视频广告
     * 此广告调用在调用广告SDK初始化之后
     * 配置类:[Listener.Key]
     */
    @JvmStatic
    fun showReward(activity: Activity, key: String, listener: Listener? = object : Listener {}): Boolean {
        if (!open || !init) {
            listener?.onError(-1, "ad is not open or is not init")
            return false
        }

        if (!containsKey(key)) {
            listener?.onError(-1, "ad is not contains key:${key}")
            return false
        }

        if (adProvider == null) {
            L.Forest.i("adProvider is null")
            adProvider = AdProviderLoader.loadAdProvider(defaultAd.type)
        }

        if (adProvider == null) {
            listener?.onError(-1, "defaultAd.type is not init")
            return false
        }

        if (isMax(key)) {
            listener?.onError(100, "max request ad")
            return false
        }

        // Rewarded video follows the same request-then-show pattern as the interstitial, with no
        // size setup.
        adProvider?.requestRewardAd(activity, defaultAd.type, key, object : RewardListener {
            override fun onAdFailed(providerType: String, failedMsg: String?) {
                L.Forest.e("onAdFailed, %s %s", providerType, failedMsg)
                listener?.onError(0, failedMsg.toString())
            }


            override fun onAdStartRequest(providerType: String) {
                L.Forest.i("onAdStartRequest, %s", providerType)
                listener?.onRequest()
            }


            override fun onAdLoaded(providerType: String) {
                L.Forest.i("onAdLoaded, %s", providerType)
                count(key)
                // Shown from the load callback, so a failed load never reaches showRewardAd.
                adProvider?.showRewardAd(activity)
                listener?.onLoaded()
            }

            override fun onAdClose(providerType: String) {
                listener?.onClosed()
                if (stat) {
                    // Close stats run only when the key has an ad id, the same condition as the
                    // exposure that stored the event.
                    if (!adId(key).isNullOrEmpty()) {
                        StatApi.update(key)
                        StatApi.clean(key)
                    }
                }

            }

            override fun onAdClicked(providerType: String) {
                L.Forest.i("onAdClicked, %s", providerType)
                listener?.onClicked()
                if (stat) {
                    val id = adId(key)
                    if (!id.isNullOrEmpty()) {
                        val map = mutableMapOf<String, String>()
                        map["ad_id"] = id
                        when (defaultAd) {
                            AdType.CSJ -> map["sdk_t"] = "1"
                            AdType.GDT -> map["sdk_t"] = "2"
                            AdType.MI -> map["sdk_t"] = "3"
                            AdType.BAIDU -> map["sdk_t"] = "4"
                        }
                        map["ec"] = "clicked"
                        // Click report for the rewarded video, with the same fields and sdk_t
                        // mapping as the other ad forms.
                        StatApi.onEvent(id, "激励视频点击", map)
                    }
                }
            }

            override fun onAdExpose(providerType: String) {
                listener?.onExposed()
                if (stat) {
                    val id = adId(key)
                    if (!id.isNullOrEmpty()) {
                        val map = mutableMapOf<String, String>()
                        map["ad_id"] = id
                        when (defaultAd) {
                            AdType.CSJ -> map["sdk_t"] = "1"
                            AdType.GDT -> map["sdk_t"] = "2"
                            AdType.MI -> map["sdk_t"] = "3"
                            AdType.BAIDU -> map["sdk_t"] = "4"
                        }
                        map["ec"] = "exposure"
                        val event = StatApi.onEvent(id, "激励视频曝光", map)
                        if (!event.isNullOrEmpty()) StatApi.time(key, event)
                    }
                }
            }

            override fun onAdRewardVerify(providerType: String) {
                // Every verify callback reaches the Listener as true; no verify result is read
                // from the SDK here.
                listener?.onRewardVerify(true)
            }

        })

        return true
    }

    /**
     * 信息流
     */
    @JvmStatic
    fun getExpressList(activity: Activity, count: Int, key: String, listener: Listener? = object : Listener {}): Boolean {
        // Loads a list of native express ads for later rendering with showExpress; the same four
        // gates apply.
        if (!open || !init) {
            listener?.onError(-1, "ad is not open or is not init")
            return false
        }

        if (!containsKey(key)) {
            listener?.onError(-1, "ad is not contains key:${key}")
            return false
        }

        if (adProvider == null) {
            L.Forest.i("adProvider is null")
            adProvider = AdProviderLoader.loadAdProvider(defaultAd.type)
        }

        if (adProvider == null) {
            listener?.onError(-1, "defaultAd.type is not init")
            return false
        }

        if (isMax(key)) {
            listener?.onError(100, "max request ad")
            return false
        }

        val width = getScreenWidth(activity)

        if (defaultAd == AdType.CSJ) {
            // For CSJ only the width is fixed, in dp, and 0f is passed as the height.
            CsjProvider.NativeExpress.setExpressViewAcceptedSize(px2dp(width.toFloat()), 0f)
        }

        // count is the number of ads requested and goes straight to the provider.
        adProvider?.getNativeExpress2AdList(activity, defaultAd.type, key, count, object : NativeExpress2Listener {
            override fun onAdFailed(providerType: String, failedMsg: String?) {
                L.Forest.e("onAdFailed, %s %s", providerType, failedMsg)
                listener?.onError(0, failedMsg.toString())
            }


            override fun onAdStartRequest(providerType: String) {
                L.Forest.i("onAdStartRequest, %s", providerType)
                listener?.onRequest()
            }

            override fun onAdLoaded(providerType: String, adList: List<Any>) {
                // One load counts as one request on the hourly counter, however many ads the list
                // holds.
                count(key)
                listener?.onLoaded(adList)
                if (activity != null) {
                    // Loaded ads are appended to the activity's cached list, so repeated loads
                    // build up until destroyExpress2 removes the whole list when that activity is
                    // destroyed.
                    express.put(activity, express[activity].orEmpty() + adList)
                }
            }
        })

        return true
    }


    /**
     * 信息流
     */
    @JvmStatic
    fun showExpress(activity: Activity, ad: Any, container: ViewGroup, listener: Listener? = object : Listener {}): Boolean {

        // This overload renders an ad object without a key, so it skips the key and cap checks and
        // sends no stats.
        if (!open || !init) {
            listener?.onError(-1, "ad is not open or is not init")
            return false
        }

        container.removeAllViews()

        val helper = object : BaseNativeExpress2Template() {
            override fun getNativeExpress2View(adProviderType: String): BaseNativeExpress2View {
                // The template picks the view class from the ad's provider type; types other than
                // CSJ and GDT make it throw.
                return when (adProviderType) {
                    AdType.CSJ.type -> NativeExpress2ViewCsj()
                    AdType.GDT.type -> NativeExpress2ViewGdt()
                    else -> throw Exception("模板配置错误")
                }
            }
        }

        // Render results come back through the view listener; a render failure is reported with
        // code 0 and the provider type as its message.
        AdHelperNativeExpress2.show(activity, ad, container, helper = helper, listener = object : NativeExpress2ViewListener {
            override fun onAdRenderFailed(providerType: String) {
                L.Forest.e("onAdRenderFailed, %s ", providerType)
                listener?.onError(0, providerType)
            }

            override fun onAdExposed(providerType: String) {
                L.Forest.e("onAdRender onAdExposed, %s ", providerType)
                listener?.onExposed()
            }

            override fun onAdClicked(providerType: String) {
                listener?.onClicked()
            }

            override fun onAdClose(providerType: String) {
                listener?.onClosed()
            }

        })
        return true
    }


    /**
     * 信息流
     */
    @JvmStatic
    fun showExpress(activity: Activity, key: String, ad: Any, container: ViewGroup, listener: Listener? = object : Listener {}): Boolean {

        // Same rendering as the keyless overload, plus the key check and StatApi reports; it
        // neither checks nor bumps the hourly counter, which getExpressList does on load.
        if (!open || !init) {
            listener?.onError(-1, "ad is not open or is not init")
            return false
        }

        if (!containsKey(key)) {
            listener?.onError(-1, "ad is not contains key:${key}")
            return false
        }

        container.removeAllViews()

        val helper = object : BaseNativeExpress2Template() {
            override fun getNativeExpress2View(adProviderType: String): BaseNativeExpress2View {
                return when (adProviderType) {
                    AdType.CSJ.type -> NativeExpress2ViewCsj()
                    AdType.GDT.type -> NativeExpress2ViewGdt()
                    else -> throw Exception("模板配置错误")
                }
            }
        }

        AdHelperNativeExpress2.show(activity, ad, container, helper = helper, listener = object : NativeExpress2ViewListener {
            override fun onAdRenderFailed(providerType: String) {
                L.Forest.e("onAdRenderFailed, %s ", providerType)
                listener?.onError(0, providerType)
            }

            override fun onAdExposed(providerType: String) {
                L.Forest.e("onAdRender onAdExposed, %s ", providerType)
                listener?.onExposed()
                // Exposure report for a native ad, pairing the returned event name with the key as
                // the other forms do.
                if (stat) {
                    val id = adId(key)
                    if (!id.isNullOrEmpty()) {
                        val map = mutableMapOf<String, String>()
                        map["ad_id"] = id
                        when (defaultAd) {
                            AdType.CSJ -> map["sdk_t"] = "1"
                            AdType.GDT -> map["sdk_t"] = "2"
                            AdType.MI -> map["sdk_t"] = "3"
                            AdType.BAIDU -> map["sdk_t"] = "4"
                        }
                        map["ec"] = "exposure"
                        val event = StatApi.onEvent(id, "信息流曝光", map)
                        if (!event.isNullOrEmpty()) StatApi.time(key, event)
                    }
                }
            }

            override fun onAdClicked(providerType: String) {
                listener?.onClicked()
                // Click report, sent only when stat is on and the key has an ad id.
                if (stat) {
                    val id = adId(key)
                    if (!id.isNullOrEmpty()) {
                        val map = mutableMapOf<String, String>()
                        map["ad_id"] = id
                        when (defaultAd) {
                            AdType.CSJ -> map["sdk_t"] = "1"
                            AdType.GDT -> map["sdk_t"] = "2"
                            AdType.MI -> map["sdk_t"] = "3"
                            AdType.BAIDU -> map["sdk_t"] = "4"
                        }
                        map["ec"] = "clicked"
                        StatApi.onEvent(id, "信息流点击", map)
                    }
                }
            }

            // Close finishes the stats for the key, as with the other ad forms.
            override fun onAdClose(providerType: String) {
                listener?.onClosed()
                if (stat) {
                    if (!adId(key).isNullOrEmpty()) {
                        StatApi.update(key)
                        StatApi.clean(key)
                    }
                }
            }

        })
        return true
    }

    /**
     * activity 和 广告数据 做缓存
     */
    private var express = mutableMapOf<Activity, List<Any>>()

    /**
     * Called from onActivityDestroyed for every activity; it removes that activity's cached list
     * and asks the provider to destroy each ad in it. If no provider can be loaded it returns
     * before removing, so the list stays cached. Exceptions are caught and only reported.
     */
    @JvmStatic
    fun destroyExpress2(activity: Activity) {
        try {
            if (adProvider == null) {
                L.Forest.i("adProvider is null")
                adProvider = AdProviderLoader.loadAdProvider(defaultAd.type)
            }
            if (null == adProvider) return
            express.remove(activity)?.forEach { adProvider?.destroyNativeExpressAd(it) }

        } catch (e: Exception) {
            L.Forest.e("destroyInter, %s", e.message)
        }
    }

    /**
     * 全屏视频广告
     */
    @JvmStatic
    fun showFullVideo(activity: Activity, key: String, listener: Listener? = object : Listener {}): Boolean {
        // Full-screen video uses the same gates and the same request-then-show pattern as the
        // interstitial.
        if (!open || !init) {
            listener?.onError(-1, "ad is not open or is not init")
            return false
        }

        if (!containsKey(key)) {
            listener?.onError(-1, "ad is not contains key:${key}")
            return false
        }


        if (adProvider == null) {
            L.Forest.i("adProvider is null")
            adProvider = AdProviderLoader.loadAdProvider(defaultAd.type)
        }

        if (adProvider == null) {
            listener?.onError(-1, "defaultAd.type is not init")
            return false
        }

        if (isMax(key)) {
            listener?.onError(100, "max request ad")
            return false
        }

        adProvider?.requestFullVideoAd(activity, defaultAd.type, key, object : FullVideoListener {
            override fun onAdFailed(providerType: String, failedMsg: String?) {
                L.Forest.e("onAdFailed, %s %s", providerType, failedMsg)
                listener?.onError(0, failedMsg.toString())

            }

            override fun onAdStartRequest(providerType: String) {
                L.Forest.i("onAdStartRequest, %s", providerType)
                listener?.onRequest()
            }

            override fun onAdLoaded(providerType: String) {
                L.Forest.i("onAdLoaded, %s", providerType)
                count(key)
                // Shown from the load callback, after the hourly counter is bumped.
                adProvider?.showFullVideoAd(activity)
                listener?.onLoaded()
            }

            override fun onAdClose(providerType: String) {
                listener?.onClosed()
                if (stat) {
                    if (!adId(key).isNullOrEmpty()) {
                        StatApi.update(key)
                        StatApi.clean(key)
                    }
                }
            }

            override fun onAdClicked(providerType: String) {
                L.Forest.i("onAdClicked, %s", providerType)
                listener?.onClicked()
                if (stat) {
                    val id = adId(key)
                    if (!id.isNullOrEmpty()) {
                        val map = mutableMapOf<String, String>()
                        map["ad_id"] = id
                        when (defaultAd) {
                            AdType.CSJ -> map["sdk_t"] = "1"
                            AdType.GDT -> map["sdk_t"] = "2"
                            AdType.MI -> map["sdk_t"] = "3"
                            AdType.BAIDU -> map["sdk_t"] = "4"
                        }
                        map["ec"] = "clicked"
                        StatApi.onEvent(id, "全屏视频点击", map)
                    }
                }
            }

            // onAdShow is this ad form's exposure hook and gets the same stats as the other
            // exposures.
            override fun onAdShow(providerType: String) {
                listener?.onExposed()
                if (stat) {
                    val id = adId(key)
                    if (!id.isNullOrEmpty()) {
                        val map = mutableMapOf<String, String>()
                        map["ad_id"] = id
                        when (defaultAd) {
                            AdType.CSJ -> map["sdk_t"] = "1"
                            AdType.GDT -> map["sdk_t"] = "2"
                            AdType.MI -> map["sdk_t"] = "3"
                            AdType.BAIDU -> map["sdk_t"] = "4"
                        }
                        map["ec"] = "exposure"
                        val event = StatApi.onEvent(id, "全屏视频曝光", map)
                        if (!event.isNullOrEmpty()) StatApi.time(key, event)
                    }
                }
            }

            override fun onAdVideoCached(providerType: String) {
                // Passed to the Listener as is; cached state does not affect counting or stats.
                listener?.onVideoCached()
            }
        })

        return true
    }

    /**
     * 获取屏幕宽度
     */
    private fun getScreenWidth(activity: Activity): Int {
        // Fills a new DisplayMetrics from the default display of the activity's window manager and
        // returns its width in pixels.
        return DisplayMetrics().apply {
            val wm = activity.windowManager
            wm.defaultDisplay.getMetrics(this)
        }.widthPixels
    }

    /**
     * 获取屏幕高度
     */
    private fun getScreenHeight(activity: Activity): Int {
        // Same lookup as getScreenWidth, returning the height in pixels.
        return DisplayMetrics().apply {
            val wm = activity.windowManager
            wm.defaultDisplay.getMetrics(this)
        }.heightPixels
    }

    /**
     * dpValue -> pxValue
     */
    @Suppress("NAME_SHADOWING")
    private fun dp2px(dpValue: Float): Int {
        // Uses the system display density, not the activity's; adding 0.5 before truncation rounds
        // positive values to the nearest integer, e.g. 10 dp at density 2.75 gives 27.5 + 0.5 =
        // 28.
        val scale = Resources.getSystem().displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * pxValue -> dpValue
     */
    @Suppress("NAME_SHADOWING")
    private fun px2dp(pxValue: Float): Int {
        // Same rounding in the other direction: 1080 px at density 2.75 is about 392.7, plus 0.5
        // gives 393.2, returned as 393.
        val scale = Resources.getSystem().displayMetrics.density
        return (pxValue / scale + 0.5f).toInt()
    }

    /**
     * pxValue -> dpValue
     */
    @Suppress("NAME_SHADOWING")
    private fun px2dp(pxValue: Int) = pxValue / Resources.getSystem().displayMetrics.density + 0.5f

    /**
     * 保存广告的请求计数,方便在小于某个次数的时候加载广告
     */
    private var sp: SharedPreferences? = null

    /**
     * 初始化sp
     * 昨天[yyyy-MM-dd]的计数已经没有用了,应该删除
     */
    private fun initSP() {
        // Opens the private "ad" preferences file that holds the hourly counters.
        sp = context?.getSharedPreferences("ad", Context.MODE_PRIVATE)
        if (sp != null) {
            // The day 24 hours back (86,400,000 ms) is formatted with yyyy-MM-dd in the default
            // time zone. Counter keys start with a yyyy-MM-dd-HH stamp, so every counter from that
            // day contains this string and is removed. Keys from earlier days do not contain it
            // and remain.
            prefix = SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis() - (60 * 60 * 24 * 1000)) //删除昨天的广告计数
            for (entry in sp!!.all) {
                if (entry.key.contains(prefix)) sp!!.edit().remove(entry.key).apply()
            }
        }
    }

    /**
     * 计数键的日期前缀
     */
    private var prefix = ""

    /**
     * 是否超过每小时的最大允许次数
     */
    private fun isMax(key: String): Boolean {
        if (sp == null || defaultAd == null) return false
        // Counter keys are the hour stamp, then defaultAd.type, then the placement key, so each
        // placement starts a fresh count every clock hour and for each provider type. The count
        // field keeps the value read here.
        prefix = SimpleDateFormat("yyyy-MM-dd-HH").format(System.currentTimeMillis())
        // A missing counter reads as 1 and count stores value + 1 after each load, so after n
        // loads in an hour the stored value is n + 1.
        count = sp!!.getInt(prefix + defaultAd.type + key, 1)
        // The per-key limit applies only when both maps are non-empty and the key is in both
        // defaultAds and maxMap.
        if ((maxMap.isNotEmpty() && defaultAds.isNotEmpty()) && (defaultAds.containsKey(key) && maxMap.containsKey(key))) {
            if (count > maxMap[key]!!) return true
        }
        // Passing the per-key limit does not skip this global one. With max 100 and no per-key
        // entry, 100 loads store 101, 101 > 100, so the next request is refused; a per-key limit
        // of 200 is still held to 100 here.
        return count > max
    }

    /**
     * 广告的请求计数
     */
    private fun count(key: String) {
        if (sp == null || defaultAd == null) return
        prefix = SimpleDateFormat("yyyy-MM-dd-HH").format(System.currentTimeMillis())
        // Reads with the same default of 1 and writes value + 1 under the key isMax uses. The hour
        // stamp is taken at load time, so a load that lands in a new hour counts toward that hour.
        val current = sp!!.getInt(prefix + defaultAd.type + key, 1)
        // apply updates the in-memory values at once and writes to disk in the background, so the
        // next isMax already sees the new count.
        sp!!.edit().putInt(prefix + defaultAd.type + key, current + 1).apply()
    }

    /**
     * Looks up the key in the ads map stored at init; a null result makes every stats block skip
     * its report.
     */
    private fun adId(key: String) = if (defaultAds != null) defaultAds[key] else null


    override fun onActivityStarted(activity: Activity) {
        // A negative mConfigCount means an activity was stopped for a configuration change; the
        // next start pays that back instead of counting a new foreground activity. For one
        // activity that rotates: the stop sets mConfigCount to -1, the new instance's start
        // returns it to 0, and mForegroundCount stays 1.
        if (mConfigCount < 0) {
            ++mConfigCount;
        } else {
            ++mForegroundCount;
        }
    }

    override fun onActivityResumed(activity: Activity) {
        // Any resume puts the app back in the foreground state.
        if (mIsBackground) {
            mIsBackground = false
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // A stop during a configuration change goes to mConfigCount so onActivityStarted can pair
        // it; other stops lower the foreground count, and at zero or below the app is marked as in
        // the background.
        if (activity.isChangingConfigurations()) {
            --mConfigCount;
        } else {
            --mForegroundCount;
            if (mForegroundCount <= 0) {
                mIsBackground = true;
            }
        }
    }


    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityDestroyed(activity: Activity) {
        // Cached native ads are always freed for the destroyed activity. Banner and interstitial
        // ads are destroyed only when the app is in the background, such as when the last activity
        // is stopped and then destroyed; an activity destroyed while another is still in front
        // leaves them alone.
        destroyExpress2(activity)
        if (mIsBackground) {
            destroyBanner()
            destroyInter()
        }
    }

}
