/*
 * The ad contract: placement id, readiness and destroy, with empty marker subtypes for each
 * format.
 */
package com.adivery.sdk

interface Ad {
    fun placementId(): String

    fun isReady(): Boolean

    fun destroy()
}

interface RewardedAd : Ad

interface InterstitialAd : Ad

interface NativeAd : Ad

interface BannerAd : Ad

class BannerSize

interface OpenAd : Ad
