/*
 * Ties a placement id and a name to their AdTask, and ad() returns that task.
 */
package com.adivery.sdk

class PlacementEntry<T : Ad>(
    private val placementId: String,
    private val name: String,
    network: NetworkInfo,
    private val task: AdTask
) {
    fun placementId() = placementId

    fun name() = name

    fun ad() = task
}
