/*
 * An unchecked exception for adapter errors, such as an unsupported ad format.
 */
package com.adivery.sdk

class AdapterException(message: String) : RuntimeException(message)
