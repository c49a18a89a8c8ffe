/*
 * Base class for ad network integrations: each subclass overrides the create* factories for the
 * formats it supports and implements fetchAd, start, resolveUnitId and setTestMode. initialize
 * must run before anything reads adivery, params or application, since those are lateinit.
 * createStream registers a PlacementEntry for a placement and starts a FetchTask. That task checks
 * canFetch, fetches an AdResponse through the adapter, then builds an AdRequest with the supplied
 * creator and loads it on the main thread, reporting fill or no_fill to the network tracker.
 * removePlacement and destroyAll destroy the entries' ads.
 */
package com.adivery.sdk

import android.app.Application
import android.content.Context
import org.json.JSONObject

/**
 * An adapter for ad networks, takes care of creating the network's ad placements.
 */
abstract class AdAdapter(val key: String, private val className: String) {
    /**
     * createStream adds an entry only when findPlacement finds no match for the id by name or by
     * placement id.
     */
    val placements = mutableListOf<PlacementEntry<Ad>>()
    lateinit var adivery: Adivery
    lateinit var params: JSONObject
    lateinit var application: Application
    var enabled: Boolean = false

    /**
     * The default factories throw AdapterException instead of returning null, so asking an adapter
     * for a format it does not override fails loudly; overrides may still return null.
     */
    open fun createRewardedAd(): RewardedAd? {
        throw AdapterException("$key adapter does not support rewarded interstitial")
    }

    open fun createStaticInterstitial(): InterstitialAd? {
        throw AdapterException("$key adapter does not support static interstitial")
    }

    open fun createNativeAd(): NativeAd?  {
        throw AdapterException("$key adapter does not support native")
    }

    open fun createBanner(bannerSize: BannerSize): BannerAd?  {
        throw AdapterException("$key adapter does not support banner")
    }

    open fun createOpenAd(): OpenAd? {
        throw AdapterException("$key adapter does not support openApp")
    }

    abstract fun fetchAd(
        context: Context,
        sdk: Adivery,
        placementId: String,
        placementType: String,
        cachedResponse: AdResponse?,
        blockWaitTime: Int
    ): AdFuture<AdResponse>

    abstract fun setTestMode(enabled: Boolean)

    abstract fun start()

    abstract fun resolveUnitId(placementId: String, networkInfo: NetworkInfo): String

    /**
     * Returns false only on ClassNotFoundException for className; any other error from
     * Class.forName propagates.
     */
    open fun isAvailable(): Boolean {
        return try {
            Class.forName(className)
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }

    open fun isPlacementAllowed(placementId: String) = true

    fun destroyAll() {
        placements.forEach {
            it.ad().destroy()
        }
    }

    /**
     * The fields are assigned before start() so that start can read adivery, params, application
     * and enabled.
     */
    fun initialize(adivery: Adivery, params: JSONObject, enabled: Boolean) {
        this.adivery = adivery
        this.params = params
        this.application = adivery.application
        this.enabled = enabled
        start()
    }

    fun removePlacement(placementId: String) {
        // Only the first entry whose placementId matches is destroyed and removed; name is not
        // checked here, unlike findPlacement.
        val found = placements.find { it.placementId() == placementId } ?: return
        found.ad().destroy()
        placements.remove(found)
    }

    private fun findPlacement(placementId: String): PlacementEntry<Ad>? {
        // A match on name is preferred; placementId is tried only when no entry has that name.
        return placements.find { it.name() == placementId } ?: placements.find { it.placementId() == placementId }
    }

    fun <T : AdiveryCallback, S> createStream(
        context: Context,
        placementId: String,
        placementType: String,
        network: NetworkInfo,
        response: AdResponse,
        callback: T,
        unifiedCreator: () -> AdCreator<T>?,
        consumer: (Context, () -> Unit) -> Boolean,
        blockWaitTime: Int = 1,
        blocking: Boolean = true
    ) {
        // Skip if an entry for this placement already exists
        if (findPlacement(placementId) != null) {
            return
        }

        val loadTask = FetchTask(
            blocking, this, placementId, callback, context, placementType, response, blockWaitTime, unifiedCreator, network, consumer
        )
        // The entry is added before execute, so another createStream call for the same id while
        // the task runs returns early.
        placements.add(PlacementEntry(placementId, resolveUnitId(placementId, network), network, loadTask))
        loadTask.execute()
    }

    open fun onPlacementFailed(placementId: String) {

    }

    open fun canFetch(placementId: String) = true

    companion object

    class FetchTask<T : AdiveryCallback>(
        blocking: Boolean,
        private val adapter: AdAdapter,
        private val placementId: String,
        private val callback: T, // Adivery Callback
        private val context: Context,
        private val placementType: String,
        private var responseCache: AdResponse?,
        private val timeout: Int,
        private val unifiedCreator: () -> AdCreator<T>?,
        private val networkInfo: NetworkInfo,
        private val consumer: (Context, () -> Unit) -> Boolean
    ) : AdTask(blocking) {
        /**
         * The load listener is registered on the shared callback, so ads loaded for other
         * placements are ignored here.
         */
        private val onLoad = { it: Ad ->
            Logger.debug("OnAdLoaded: ${it.placementId()}")
            if (placementId == it.placementId()) {
                onAdLoaded(it)
            }
        }

        override fun load(): AdFuture<Void> {
            // When the adapter refuses, the task is cancelled and fetchAd is not called.
            if(!adapter.canFetch(placementId)) {
                Logger.debug("backoff policy blocked ad.")
                cancel()
                return AdFuture()
            }
            Logger.info("${adapter.key} fetching new ad")
            callback.addOnAdLoadListener(onLoad)

            return adapter.fetchAd(
                context,
                adapter.adivery,
                placementId,
                placementType,
                responseCache,
                timeout
            ).thenAcceptAsync(Consumer {
                createAndLoad(this, placementId, it)
            })
        }

        private fun createAndLoad(loadTask: FetchTask<T>, placementId: String, fetchResult: AdResponse?) {
            // Clearing the cache means only the first fetch of this task can reuse the response
            // passed to createStream.
            responseCache = null
            // Config comes from the fetched response's network with the same name, else
            // networkInfo.params(); e.g. a response listing networks A and B, with networkInfo
            // named B, yields B's params, while a null result yields networkInfo.params().
            val config = fetchResult?.networks()?.find { it.name() == networkInfo.name() }?.params()
            val request: AdRequest? = unifiedCreator()?.create(context, config
                ?: networkInfo.params(), callback, fetchResult?.timeout())
            // If the creator returns null, request is null and nothing is loaded or tracked.
            MainThread.post {
                request?.load(object : AdRequest.AdRequestListener {
                    override fun onFill() {
                        networkInfo.tracker().track("fill")
                    }

                    // A no-fill tracks the event, reports failure to the callback, cancels this
                    // task and finally calls the adapter's onPlacementFailed hook, which does
                    // nothing by default.
                    override fun onNoFill(reason: String) {
                        networkInfo.tracker().track("no_fill")
                        callback.onAdLoadFailed("${adapter.key} load failed: $reason")
                        loadTask.cancel()
                        adapter.onPlacementFailed(placementId)
                    }
                })
            }
        }

        override fun createNoopTask(): AdFuture<Void> {
            return AdFuture.supply { }
        }

        override fun isConsumable(): Boolean {
            Logger.debug("isConsumable: ${result()}")
            // A null result or one whose isReady is not true makes the task non-consumable.
            return result()?.isReady() == true
        }

        override fun show(context: Context, callback: () -> Unit) {
            // Showing is delegated to the consumer lambda that was passed to createStream.
            consumer(context, callback)
        }

        override fun onShowFailed(reason: String) {
            callback.onAdShowFailed(reason)
        }
    }
}
