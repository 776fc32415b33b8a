/*
 * Models a user profile in which every field has a default, so User() with no arguments gives id
 * 0, empty strings, EUR currency, offline availability, active status and paid calls accepted.
 */
package com.melvino.app.data

/**
 * Money values are Doubles, and the timestamp fields are kept as plain strings without parsing.
 */
data class User(
    val id: Long = 0L,
    val publicId: String = "",
    val handle: String? = null,
    val displayName: String = "",
    val email: String? = null,
    val phoneE164: String? = null,
    val bio: String? = null,
    val avatarUrl: String? = null,
    val pricePerMinute: Double = 0.0,
    val balance: Double = 0.0,
    val currency: String = "EUR",
    val priceNote: String? = null,
    val acceptsPaidCalls: Boolean = true,
    val availability: String = "offline",
    val status: String = "active",
    val categoryId: Int? = null,
    val categorySlug: String? = null,
    val categoryName: String? = null,
    val lastSeenAt: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val profileUrl: String? = null,
    val sipUri: String? = null
)
