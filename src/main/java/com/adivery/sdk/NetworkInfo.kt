/*
 * Names a network with its params and its own Tracker, which logs each event as the network name
 * followed by the event.
 */
package com.adivery.sdk

import org.json.JSONObject

class NetworkInfo(private val name: String, private val params: JSONObject) {
    private val tracker = Tracker(name)

    fun name() = name

    fun params() = params

    fun tracker() = tracker
}

class Tracker(private val network: String) {
    fun track(event: String) {
        Logger.info("$network $event")
    }
}
