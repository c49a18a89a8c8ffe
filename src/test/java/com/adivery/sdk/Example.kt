/*
 * Provides EchoAdapter, an in-memory network adapter, along with its EchoAd and a runnable
 * walkthrough test. load builds an echo NetworkInfo whose params carry the unit id and the fill
 * flag, plus a creator whose request fills or refuses on that flag, and passes both to
 * createStream along with a show step. The Example test loads one filling and one refusing
 * placement, lets the main looper run, shows whatever is consumable and then destroys everything.
 */
package com.adivery.sdk

import android.content.Context
import java.util.concurrent.CompletableFuture
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.*

/** The SDK caller's part: a network's adapter. */
open class EchoAdapter(className: String = "com.adivery.sdk.EchoAdapter") : AdAdapter("echo", className) {
    // Returns the cached response as an already completed future, and a null response makes !!
    // throw.
    override fun fetchAd(context: Context, sdk: Adivery, placementId: String, placementType: String, cachedResponse: AdResponse?, blockWaitTime: Int) =
        AdFuture(CompletableFuture.completedFuture(cachedResponse!!))

    override fun setTestMode(enabled: Boolean) {
    }

    override fun start() = Logger.info("echo started with $params")

    // getString throws JSONException when the network params have no unit.
    override fun resolveUnitId(placementId: String, networkInfo: NetworkInfo) = networkInfo.params().getString("unit")

    override fun onPlacementFailed(placementId: String) = Logger.info("echo $placementId failed")

    fun load(placementId: String, fill: Boolean, callback: AdiveryCallback, response: AdResponse = AdResponse(listOf(), 5)) {
        val network = NetworkInfo("echo", JSONObject().put("unit", "$placementId-unit").put("fill", fill))
        val creator = object : AdCreator<AdiveryCallback> {
            override fun create(context: Context, params: JSONObject, callback: AdiveryCallback, timeout: Int?) = object : AdRequest {
                override fun load(listener: AdRequest.AdRequestListener) {
                    // The params checked here are the ones create receives, while placementId is
                    // the value captured by load.
                    if (params.optBoolean("fill")) {
                        // The listener learns of the fill before the callback's load listeners
                        // receive the ad.
                        listener.onFill()
                        callback.onAdLoaded(EchoAd(placementId))
                    } else {
                        listener.onNoFill("no ad for $placementId")
                    }
                }
            }
        }
        // The last lambda is the show step: it ignores its first argument, logs, calls close and
        // returns true.
        createStream<AdiveryCallback, Unit>(application, placementId, "interstitial", network, response, callback, { creator }, { _, close ->
            Logger.info("echo $placementId ad shown")
            close()
            true
        })
    }
}

class EchoAd(private val placementId: String) : InterstitialAd {
    override fun placementId() = placementId

    override fun isReady() = true

    /**
     * Its log line ends in "destroyed", which AdAdapterTest counts.
     */
    override fun destroy() = Logger.info("echo $placementId ad destroyed")
}

@RunWith(RobolectricTestRunner::class)
class Example : AdiveryCallback() {
    override fun onAdLoadFailed(reason: String) = println(reason)

    @Test
    fun run() {
        // Sends every Log call to standard output, so the run prints the SDK's lines.
        ShadowLog.stream = System.out
        val app = RuntimeEnvironment.getApplication()
        val adapter = EchoAdapter()
        adapter.initialize(Adivery(app), JSONObject().put("appId", "demo"), true)
        adapter.load("home", true, this)
        adapter.load("level", false, this)
        // Runs queued main-thread work so the home ad can load, while level has no fill.
        ShadowLooper.idleMainLooper()
        // Only the filled placement is shown, and its close callback does nothing.
        adapter.placements.filter { it.ad().isConsumable() }.forEach { it.ad().show(app) {} }
        adapter.destroyAll()
    }
}
