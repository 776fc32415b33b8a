/*
 * Profile QR details; the SIP and deep-link fields are nullable, and the other fields default to
 * empty strings.
 */
package com.melvino.app.data

data class QrData(
    val publicId: String = "",
    val profileUrl: String = "",
    val qrText: String = "",
    val sipUri: String? = null,
    val sipTlsSha256: String? = null,
    val appDeepLink: String? = null,
)
