/*
 * Holds one contact owned by a user, with optional linked-user fields such as public id, display
 * name, avatar, price per minute, currency and availability.
 */
package com.melvino.app.data

/**
 * Every property has a default, so an empty instance has ids 0, source "manual" and is not a
 * favorite.
 */
data class Contact(
    val id: Long = 0,
    val ownerUserId: Long = 0,
    val contactUserId: Long? = null,
    val displayName: String = "",
    val phoneE164: String? = null,
    val email: String? = null,
    val notes: String? = null,
    val source: String = "manual",
    val isFavorite: Boolean = false,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val contactPublicId: String? = null,
    val contactDisplayName: String? = null,
    val avatarUrl: String? = null,
    val pricePerMinute: Double? = null,
    val currency: String? = null,
    val availability: String? = null
)
