package com.melvino.app.data

/** Auth result: session token, optional expiry, the user, and an optional profile URL. */
data class AuthData(
    val token: String,
    val expiresIn: Long? = null,
    val user: User,
    val profileUrl: String? = null
)
