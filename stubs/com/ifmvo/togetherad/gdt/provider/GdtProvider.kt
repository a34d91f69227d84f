// Stand-in for TogetherAd's GdtProvider: the served-ad provider over the GDT slot ids, with the banner setting AdHelper makes.
package com.ifmvo.togetherad.gdt.provider

import com.ifmvo.togetherad.core.provider.BaseAdProvider
import com.ifmvo.togetherad.gdt.TogetherAdGdt

class GdtProvider : BaseAdProvider(TogetherAdGdt.idMapGDT) {

    object Banner {
        var slideIntervalTime = 30
    }
}
