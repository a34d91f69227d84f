/*
 * Callback that receives an image loaded for a path, either as a Bitmap or as a BitmapDrawable,
 * which may be null.
 */
package com.solbevex.news.util

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable

interface ImageCallback {
    fun bitmap(path: String, bitmap: Bitmap?)

    fun drawable(path: String, bitmap: BitmapDrawable?)
}
