/*
 * Wraps a debug log as a single string in log.
 */
package com.melvino.app.data

data class DebugLogRequest(
    val log: String = ""
)
