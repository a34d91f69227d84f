// Stand-in for TogetherAd's GDT (Tencent) platform, com.ifmvo.togetherad.gdt: init keeps the slot ids and registers GdtProvider.
package com.ifmvo.togetherad.gdt

import android.content.Context
import com.ifmvo.togetherad.core.TogetherAd
import com.ifmvo.togetherad.core.config.AdProviderLoader
import com.ifmvo.togetherad.gdt.provider.GdtProvider

object TogetherAdGdt {
    val idMapGDT = mutableMapOf<String, String>()
    var downloadConfirmListener: Any? = null

    fun init(context: Context, adProviderType: String, gdtAdAppId: String, ads: Map<String, String>) {
        idMapGDT.clear()
        idMapGDT.putAll(ads)
        AdProviderLoader.register(adProviderType, GdtProvider())
        TogetherAd.log("$adProviderType init ($gdtAdAppId) in ${context.packageName}: ${ads.keys}")
    }
}
