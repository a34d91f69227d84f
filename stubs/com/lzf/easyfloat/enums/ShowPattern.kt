// Stand-in for EasyFloat 1.x (com.lzf.easyfloat): where a float shows; the stand-in's floats live in the current activity.
package com.lzf.easyfloat.enums

enum class ShowPattern { CURRENT_ACTIVITY }
