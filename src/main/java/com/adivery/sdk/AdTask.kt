/*
 * The base for one placement's load and show work. execute runs load, or createNoopTask once
 * cancelled, and waits on the future only when blocking and still not cancelled. onAdLoaded keeps
 * the ad that result returns, and destroy cancels the task, then destroys and clears that ad.
 */
package com.adivery.sdk

import android.content.Context

abstract class AdTask(private val blocking: Boolean) {
    private var cancelled = false
    private var ad: Ad? = null

    abstract fun load(): AdFuture<Void>

    abstract fun createNoopTask(): AdFuture<Void>

    abstract fun isConsumable(): Boolean

    abstract fun show(context: Context, callback: () -> Unit)

    abstract fun onShowFailed(reason: String)

    fun execute() {
        val future = if (cancelled) createNoopTask() else load()
        if (blocking && !cancelled) {
            future.get()
        }
    }

    fun cancel() {
        cancelled = true
    }

    fun onAdLoaded(ad: Ad) {
        this.ad = ad
    }

    fun result(): Ad? = ad

    fun destroy() {
        cancel()
        ad?.destroy()
        ad = null
    }
}
