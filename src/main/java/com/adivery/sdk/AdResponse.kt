/*
 * Pairs a read-only list of networks with a timeout value.
 */
package com.adivery.sdk

class AdResponse(private val networks: List<NetworkInfo>, private val timeout: Int) {
    fun networks() = networks

    fun timeout() = timeout
}
