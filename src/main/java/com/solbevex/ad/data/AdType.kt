/*
 * Lists ad networks, each paired with a lowercase string identifier.
 */
package com.solbevex.ad.data

enum class AdType(val type:String) {
    CSJ("csj"),
    GDT("gdt"),
    MI("mi"),
    BAIDU("baidu")
}
