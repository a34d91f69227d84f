// Stand-in for TogetherAd's CsjProvider: the served-ad provider over the CSJ slot ids, with the settings AdHelper makes.
package com.ifmvo.togetherad.csj.provider

import com.ifmvo.togetherad.core.provider.BaseAdProvider
import com.ifmvo.togetherad.csj.TogetherAdCsj

class CsjProvider : BaseAdProvider(TogetherAdCsj.idMapCsj) {

    object Banner {
        internal var expressViewWidth = 0
        internal var expressViewHeight = 0f
        var slideIntervalTime = 30

        fun setExpressViewAcceptedSize(width: Int, height: Float) {
            expressViewWidth = width
            expressViewHeight = height
        }
    }

    object Inter {
        internal var expressViewWidth = 0f
        internal var expressViewHeight = 0f

        fun setExpressViewAcceptedSize(width: Float, height: Float) {
            expressViewWidth = width
            expressViewHeight = height
        }
    }

    object NativeExpress {
        internal var expressViewWidth = 0
        internal var expressViewHeight = 0f

        fun setExpressViewAcceptedSize(width: Int, height: Float) {
            expressViewWidth = width
            expressViewHeight = height
        }
    }
}
