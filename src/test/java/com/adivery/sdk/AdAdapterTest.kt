/*
 * Robolectric tests that drive an EchoAdapter through startup, unsupported formats, availability,
 * loading, no-fill, showing and teardown, using lines logged under the Adivery tag as evidence.
 * The test class is itself the AdiveryCallback passed to every load, so its failure overrides turn
 * failure reasons into log lines too. Most tests load, then idle the main looper so queued work
 * runs, then act on the tasks in the adapter's placements.
 */
package com.adivery.sdk

import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class AdAdapterTest : AdiveryCallback() {
    private val app = RuntimeEnvironment.getApplication()
    // canFetch refuses only the placement id "blocked".
    private val adapter = object : EchoAdapter() {
        override fun canFetch(placementId: String) = placementId != "blocked"
    }.apply { initialize(Adivery(app), JSONObject(), true) }

    override fun onAdLoadFailed(reason: String) = Logger.info(reason)

    override fun onAdShowFailed(reason: String) = Logger.info(reason)

    // Runs the work queued on the main looper, so that posted loading completes before the next
    // assertion.
    private fun idle() = ShadowLooper.idleMainLooper()

    // Returns messages logged under the Adivery tag, in order.
    private fun logged() = ShadowLog.getLogsForTag("Adivery").map { it.msg }

    private fun task(index: Int) = adapter.placements[index].ad()

    @Test
    fun initializeKeepsTheSdkThenStarts() {
        // Initializing again with false is expected to keep the application, leave the adapter
        // disabled and call start, whose line shows the stored params.
        adapter.initialize(Adivery(app), JSONObject().put("appId", "a"), false)
        assertSame(app, adapter.application)
        assertFalse(adapter.enabled)
        assertEquals("""echo started with {"appId":"a"}""", logged().last())
    }

    @Test
    fun formatsTheNetworkLacksThrow() {
        // Each creator and the banner lambda must throw an AdapterException; the messages are
        // compared in this order.
        val messages = listOf(adapter::createRewardedAd, adapter::createStaticInterstitial, adapter::createNativeAd, adapter::createOpenAd)
            .plus { adapter.createBanner(BannerSize()) }.map { assertThrows(AdapterException::class.java) { it() }.message }
        val formats = listOf("rewarded interstitial", "static interstitial", "native", "openApp", "banner")
        assertEquals(formats.map { "echo adapter does not support $it" }, messages)
    }

    @Test
    fun availableOnlyWhenTheNetworksClassLoads() {
        assertTrue(adapter.isAvailable())
        // The default class name is EchoAdapter itself, which is on the test classpath.
        assertFalse(EchoAdapter("com.echo.Missing").isAvailable())
    }

    @Test
    fun loadRegistersOnceAndKeepsOnlyItsOwnAd() {
        adapter.load("p1", true, this)
        // Although fill is true here, this response's only network says fill false, and the
        // assertions below expect p2 never to become consumable.
        adapter.load("p2", true, this, AdResponse(listOf(NetworkInfo("echo", JSONObject().put("fill", false))), 5))
        adapter.load("p1", false, this)
        adapter.load("p1-unit", false, this)
        // Names come from resolveUnitId, so p1 becomes p1-unit. Neither the repeated p1 load nor
        // the p1-unit load adds an entry.
        assertEquals(listOf("p1-unit", "p2-unit"), adapter.placements.map { it.name() })
        // Until the main looper runs, the filled p1 ad has not reached its task.
        assertFalse(task(0).isConsumable())
        idle()
        assertTrue(task(0).isConsumable())
        assertFalse(task(1).isConsumable())
        // Tracker lines read as the network name and then the event, so this line is the echo
        // network tracking a fill.
        assertTrue("echo fill" in logged())
    }

    @Test
    fun noFillReportsAndCancelsAndCanFetchFalseFetchesNothing() {
        adapter.load("p1", false, this)
        idle()
        // Running the task again must fetch nothing, because the count below finds one fetch
        // message across this call and the blocked load.
        task(0).execute()
        // The expected lines are the tracker's no_fill, the failure carrying the request's reason,
        // and onPlacementFailed's line, in that order.
        assertEquals(listOf("echo no_fill", "echo load failed: no ad for p1", "echo p1 failed"), logged().takeLast(3))
        adapter.load("blocked", true, this)
        idle()
        assertEquals(1, logged().count { it == "echo fetching new ad" })
    }

    @Test
    fun showHandsOverAndReportsAFailedShow() {
        adapter.load("p1", true, this)
        idle()
        // The expected order shows close running this callback right after the show step's line.
        task(0).show(app) { Logger.info("closed") }
        // This reaches the test's onAdShowFailed, which logs the reason unchanged.
        task(0).onShowFailed("expired")
        assertEquals(listOf("echo p1 ad shown", "closed", "expired"), logged().takeLast(3))
    }

    @Test
    fun removeAndDestroyAllDestroyTheAds() {
        adapter.load("p1", true, this)
        adapter.load("p2", true, this)
        idle()
        // Removing p1 should destroy its EchoAd. destroyAll then destroys p2's ad, which gives two
        // lines that end in "destroyed".
        adapter.removePlacement("p1")
        assertEquals(listOf("p2"), adapter.placements.map { it.placementId() })
        adapter.destroyAll()
        assertEquals(2, logged().count { it.endsWith("destroyed") })
    }
}
