/*
 * Profile edit payload whose fields all default to null, so callers can set only some.
 */
package com.melvino.app.data

data class MeUpdate(
    val displayName: String? = null,
    val bio: String? = null,
    val avatarUrl: String? = null,
    val pricePerMinute: Double? = null,
    val priceNote: String? = null,
    val categoryId: Int? = null,
    val availability: String? = null,
    val handle: String? = null,
)
