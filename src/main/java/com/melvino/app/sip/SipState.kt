/*
 * Sealed set of SIP session states, each carrying only the peer, server or user data that its
 * stage needs.
 */
package com.melvino.app.sip

sealed class SipState {
    data object Idle : SipState()
    /**
     * Server is whatever string the caller builds, and username defaults to null when it is
     * unknown.
     */
    data class Configured(val server: String, val username: String? = null) : SipState()
    data class Registered(val username: String) : SipState()
    data class Calling(val peer: String, val video: Boolean = false) : SipState()
    data class Incoming(val peer: String, val videoOffered: Boolean = false) : SipState()
    data class InCall(
        val peer: String,
        val incoming: Boolean = false,
        val video: Boolean = false
    ) : SipState()
    data class Error(val message: String) : SipState()
}
