// Stand-in for TogetherAd's CSJ (Pangle) platform, com.ifmvo.togetherad.csj: init keeps the slot ids and registers CsjProvider.
package com.ifmvo.togetherad.csj

import android.content.Context
import com.ifmvo.togetherad.core.TogetherAd
import com.ifmvo.togetherad.core.config.AdProviderLoader
import com.ifmvo.togetherad.csj.provider.CsjProvider

object TogetherAdCsj {
    val idMapCsj = mutableMapOf<String, String>()
    var supportMultiProcess = false
    var debug = false
    var allowShowNotify = true
    var directDownloadNetworkType = 0

    fun init(context: Context, adProviderType: String, csjAdAppId: String, appName: String, ads: Map<String, String>) {
        idMapCsj.clear()
        idMapCsj.putAll(ads)
        AdProviderLoader.register(adProviderType, CsjProvider())
        TogetherAd.log("$adProviderType init for $appName ($csjAdAppId) in ${context.packageName}: ${ads.keys}")
    }
}
