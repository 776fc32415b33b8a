package com.melvino.app.data

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the session token to the `Authorization` header on every outgoing
 * request. Reads the token on each call so the latest session is always used.
 * Without a token the request proceeds without the header.
 */
internal class AuthInterceptor(
    private val session: SessionStore
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val token = session.token
        // A null or blank token leaves the request untouched, so no empty "Bearer " header is ever
        // sent.
        val request = if (token.isNullOrBlank()) {
            chain.request()
        } else {
            // The original request is never altered; a rebuilt copy gets the header, replacing any
            // existing Authorization value.
            chain.request().newBuilder()
                .header("Authorization", "Bearer $token")
                .build()
        }
        return chain.proceed(request)
    }
}
