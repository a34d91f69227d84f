// Stand-in for TogetherAd's Baidu platform, com.ifmvo.togetherad.baidu: init keeps the slot ids and registers its provider.
package com.ifmvo.togetherad.baidu

import android.content.Context
import com.ifmvo.togetherad.core.TogetherAd
import com.ifmvo.togetherad.core.config.AdProviderLoader
import com.ifmvo.togetherad.core.provider.BaseAdProvider

object TogetherAdBaidu {
    val idMapBaidu = mutableMapOf<String, String>()

    private class BaiduProvider : BaseAdProvider(idMapBaidu)

    fun init(context: Context, adProviderType: String, baiduAdAppId: String, ads: Map<String, String>) {
        idMapBaidu.clear()
        idMapBaidu.putAll(ads)
        AdProviderLoader.register(adProviderType, BaiduProvider())
        TogetherAd.log("$adProviderType init ($baiduAdAppId) in ${context.packageName}: ${ads.keys}")
    }
}
