package com.melvino.app.data

/**
 * Private to this file; ok defaults false, and error stays null when the body omits it.
 */
private data class ErrorEnvelope(
    val ok: Boolean = false,
    val error: ApiError? = null
)
