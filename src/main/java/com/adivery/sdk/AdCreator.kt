/*
 * Builds an AdRequest from network params, a callback and an optional timeout, or returns null.
 */
package com.adivery.sdk

import android.content.Context
import org.json.JSONObject

interface AdCreator<T : AdiveryCallback> {
    fun create(context: Context, params: JSONObject, callback: T, timeout: Int?): AdRequest?
}
