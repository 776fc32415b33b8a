/*
 * Sign-up payload; category, price, bio and platform are optional with defaults, while deviceId
 * must be given.
 */
package com.melvino.app.data

data class RegisterRequest(
    val displayName: String,
    val email: String,
    val password: String,
    val categorySlug: String? = null,
    val pricePerMinute: Double = 0.0,
    val bio: String? = null,
    val deviceId: String,
    val platform: String = "android"
)
