/*
 * Carries a device's details for a SIP credentials request; only deviceId has no default, and
 * platform defaults to android.
 */
package com.melvino.app.data

data class SipCredentialsRequest(
    val deviceId: String,
    val deviceName: String? = null,
    val platform: String = "android"
)
