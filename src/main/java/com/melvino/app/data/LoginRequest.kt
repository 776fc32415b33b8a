/*
 * Login credentials plus device id; platform defaults to "android" unless set.
 */
package com.melvino.app.data

data class LoginRequest(
    val identifier: String,
    val password: String,
    val deviceId: String,
    val platform: String = "android",
)
