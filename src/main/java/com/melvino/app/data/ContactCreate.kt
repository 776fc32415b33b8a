/*
 * Input for creating a contact; every field defaults to null, so callers set only the ones needed.
 */
package com.melvino.app.data

data class ContactCreate(
    val publicId: String? = null,
    val displayName: String? = null,
    val phoneE164: String? = null,
    val email: String? = null,
    val notes: String? = null,
    val source: String? = null,
    val isFavorite: Boolean? = null
)
