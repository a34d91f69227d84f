/*
 * Carries an image path with an optional bitmap, an optional drawable and a callback; equality and
 * hashing use only the path.
 */
package com.solbevex.news.util

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable

class Task constructor(var path:String,var bitmap:Bitmap?,var drawable:BitmapDrawable?,var callback:ImageCallback)
{
    override fun equals(other: Any?): Boolean {
        // A null or non-Task argument gives false, and bitmaps and callbacks are ignored.
        val task = other as? Task ?: return false
        return path == task.path
    }

    override fun hashCode() = path.hashCode()
}
