// Stand-in for TogetherAd (com.ifmvo.togetherad.core): the log switch shared by the ad stand-ins.
package com.ifmvo.togetherad.core

import android.util.Log

object TogetherAd {
    var printLogEnable = true

    internal fun log(message: String) {
        if (printLogEnable) Log.d("TogetherAd", message)
    }
}
