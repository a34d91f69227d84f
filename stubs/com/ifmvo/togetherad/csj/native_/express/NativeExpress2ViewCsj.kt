// Stand-in for TogetherAd's CSJ express feed view: shows a served CSJ express ad in its container.
package com.ifmvo.togetherad.csj.native_.express

import com.ifmvo.togetherad.core.custom.express2.BaseNativeExpress2View

class NativeExpress2ViewCsj : BaseNativeExpress2View()
