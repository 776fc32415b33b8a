/*
 * Contact changes; every field defaults to null, and unlike ContactCreate it has no publicId.
 */
package com.melvino.app.data

data class ContactUpdate(
    val displayName: String? = null,
    val phoneE164: String? = null,
    val email: String? = null,
    val notes: String? = null,
    val isFavorite: Boolean? = null,
    val source: String? = null
)
