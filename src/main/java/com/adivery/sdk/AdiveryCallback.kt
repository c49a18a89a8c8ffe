/*
 * Holds load, load-failure and show-failure hooks. onAdLoaded calls every added listener in the
 * order added, and duplicates are called again.
 */
package com.adivery.sdk

abstract class AdiveryCallback {
    private val listeners = mutableListOf<(Ad) -> Unit>()

    fun addOnAdLoadListener(listener: (Ad) -> Unit) {
        listeners.add(listener)
    }

    fun onAdLoaded(ad: Ad) {
        listeners.forEach { it(ad) }
    }

    open fun onAdLoadFailed(reason: String) {
    }

    open fun onAdShowFailed(reason: String) {
    }
}
