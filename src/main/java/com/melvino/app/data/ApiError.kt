/*
 * Error code and message from a failed envelope; both default to null.
 */
package com.melvino.app.data

data class ApiError(val code: String? = null, val message: String? = null)
