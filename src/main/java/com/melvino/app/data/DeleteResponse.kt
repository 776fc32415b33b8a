/*
 * Holds the deleted, loggedOut and saved flags of a response, and each one stays null when it is
 * absent.
 */
package com.melvino.app.data

data class DeleteResponse(
    val deleted: Boolean? = null,
    val loggedOut: Boolean? = null,
    val saved: Boolean? = null
)
