/*
 * Writes debug and info lines to Android's log under the Adivery tag.
 */
package com.adivery.sdk

import android.util.Log

object Logger {
    private const val TAG = "Adivery"

    fun debug(message: String) {
        Log.d(TAG, message)
    }

    fun info(message: String) {
        Log.i(TAG, message)
    }
}
