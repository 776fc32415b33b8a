package com.melvino.app.data

// ----- Generic envelope -----
data class ApiEnvelope<T>(val ok: Boolean = false, val data: T? = null, val error: ApiError? = null)
