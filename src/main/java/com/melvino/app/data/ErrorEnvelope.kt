package com.melvino.app.data

/**
 * ApiClient parses failed response bodies with it; ok defaults false, and error stays null when
 * the body omits it.
 */
data class ErrorEnvelope(
    val ok: Boolean = false,
    val error: ApiError? = null
)
