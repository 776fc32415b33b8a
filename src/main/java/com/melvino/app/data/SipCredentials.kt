/*
 * One SIP login's server and account details; SessionStore persists only the connection and
 * account fields, so the rest come back as defaults.
 */
package com.melvino.app.data

data class SipCredentials(
    val server: String = "",
    val port: Int = 5061,
    val transport: String = "tls",
    val realm: String = "cmpm",
    val username: String = "",
    val password: String = "",
    val sipUri: String = "",
    val sipTlsSha256: String? = null,
    val deviceId: String = "",
    val note: String? = null,
    val provisioningDelaySeconds: Int = 15
)
