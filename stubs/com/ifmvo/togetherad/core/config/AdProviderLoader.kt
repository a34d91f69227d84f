// Stand-in for TogetherAd's AdProviderLoader: the providers registered by each platform's init, by type string.
package com.ifmvo.togetherad.core.config

import com.ifmvo.togetherad.core.provider.BaseAdProvider

object AdProviderLoader {
    private val providers = mutableMapOf<String, BaseAdProvider>()

    internal fun register(adProviderType: String, provider: BaseAdProvider) {
        providers[adProviderType] = provider
    }

    fun loadAdProvider(adProviderType: String): BaseAdProvider? = providers[adProviderType]
}
