/*
 * Posts a block to run later on the main looper, not inline.
 */
package com.adivery.sdk

import android.os.Handler
import android.os.Looper

object MainThread {
    fun post(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }
}
