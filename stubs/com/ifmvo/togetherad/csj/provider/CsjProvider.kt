// Stand-in for TogetherAd's CsjProvider: the served-ad provider over the CSJ slot ids, with the settings AdHelper makes
// (the blank creatives have no size to accept).
package com.ifmvo.togetherad.csj.provider

import com.ifmvo.togetherad.core.provider.BaseAdProvider
import com.ifmvo.togetherad.csj.TogetherAdCsj

class CsjProvider : BaseAdProvider(TogetherAdCsj.idMapCsj) {

    object Banner {
        var slideIntervalTime = 30

        fun setExpressViewAcceptedSize(width: Int, height: Float) {
        }
    }

    object Inter {
        fun setExpressViewAcceptedSize(width: Float, height: Float) {
        }
    }

    object NativeExpress {
        fun setExpressViewAcceptedSize(width: Int, height: Float) {
        }
    }
}
