/*
 * Push token registration payload; environment defaults to "production" unless given.
 */
package com.melvino.app.data

data class PushTokenRequest(
    val platform: String,
    val token: String,
    val environment: String = "production",
)
