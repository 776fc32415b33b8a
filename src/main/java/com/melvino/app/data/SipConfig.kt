/*
 * SIP connection settings, defaulting to TLS, "sdes" media encryption, no codecs and no tlsSha256.
 */
package com.melvino.app.data

data class SipConfig(
    val server: String = "",
    val port: Int = 5061,
    val transport: String = "tls",
    val realm: String = "cmpm",
    val codecs: List<String> = emptyList(),
    val mediaEncryption: String = "sdes",
    val tlsSha256: String? = null,
    val note: String? = null
)
