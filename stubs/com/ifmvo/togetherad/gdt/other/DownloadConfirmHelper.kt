// Stand-in for TogetherAd's GDT DownloadConfirmHelper: the listener handed to TogetherAdGdt (the stand-in's ads start no downloads).
package com.ifmvo.togetherad.gdt.other

object DownloadConfirmHelper {
    val DOWNLOAD_CONFIRM_LISTENER: Any = Any()
}
