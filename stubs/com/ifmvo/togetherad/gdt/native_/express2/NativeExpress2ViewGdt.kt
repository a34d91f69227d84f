// Stand-in for TogetherAd's GDT express feed view: shows a served GDT express ad in its container.
package com.ifmvo.togetherad.gdt.native_.express2

import com.ifmvo.togetherad.core.custom.express2.BaseNativeExpress2View

class NativeExpress2ViewGdt : BaseNativeExpress2View()
