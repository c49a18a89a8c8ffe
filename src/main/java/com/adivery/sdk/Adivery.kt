/*
 * Holds the Android Application that the SDK is set up with.
 */
package com.adivery.sdk

class Adivery(val application: android.app.Application)
