/*
 * Describes one device's SIP account. By default the realm is cmpm, the transport is tls and the
 * device is disabled, and the timestamps are nullable strings.
 */
package com.melvino.app.data

data class Device(
    val id: Long = 0,
    val deviceId: String = "",
    val sipUsername: String = "",
    val sipRealm: String = "cmpm",
    val transport: String = "tls",
    val enabled: Boolean = false,
    val lastRegisteredAt: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null
)
