/*
 * One ad fetch, whose load reports either a fill or a no-fill reason.
 */
package com.adivery.sdk

interface AdRequest {
    fun load(listener: AdRequestListener)

    interface AdRequestListener {
        fun onFill()

        fun onNoFill(reason: String)
    }
}
