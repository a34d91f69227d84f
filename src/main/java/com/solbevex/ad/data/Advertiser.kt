/*
 * Groups an advertiser's name, app id and network type with an insertion-ordered string map.
 */
package com.solbevex.ad.data

import java.util.LinkedHashMap

class Advertiser constructor(
    val name: String,
    val appId: String,
    val type: AdType,
    var ads: LinkedHashMap<String, String> = LinkedHashMap()
)
