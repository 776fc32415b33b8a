/*
 * Reports whether a debug log was stored and its size in bytes; defaults are false and 0.
 */
package com.melvino.app.data

data class DebugLogResponse(
    val stored: Boolean = false,
    val bytes: Int = 0
)
