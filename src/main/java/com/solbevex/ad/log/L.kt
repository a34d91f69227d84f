/*
 * Logs under one fixed tag. Messages go through String.format even without arguments, so a literal
 * % must be written as %%, or the call throws.
 */
package com.solbevex.ad.log

import android.util.Log

class L {
    companion object Forest {
        private const val TAG = "AdHelper"

        fun i(message: String, vararg args: Any?) {
            Log.i(TAG, message.format(*args))
        }

        fun e(message: String, vararg args: Any?) {
            Log.e(TAG, message.format(*args))
        }
    }
}
