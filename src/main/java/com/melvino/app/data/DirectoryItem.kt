/*
 * Holds one directory entry with its price, availability and category. By default the currency is
 * EUR, the availability is offline and the price per minute is zero, so these fields are never
 * null.
 */
package com.melvino.app.data

data class DirectoryItem(
    val userId: Long = 0,
    val publicId: String = "",
    val handle: String? = null,
    val displayName: String = "",
    val bio: String? = null,
    val avatarUrl: String? = null,
    val pricePerMinute: Double = 0.0,
    val currency: String = "EUR",
    val priceNote: String? = null,
    val availability: String = "offline",
    val lastSeenAt: String? = null,
    val categoryId: Int? = null,
    val categorySlug: String? = null,
    val categoryName: String? = null,
    val profileUrl: String? = null,
    val sipUri: String? = null
)
