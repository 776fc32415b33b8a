package com.melvino.app.data

/** One call record. */
data class CallItem(
    val callId: Long = 0L,
    val callUuid: String = "",
    val userId: Long = 0L,
    val direction: String = "outgoing",
    val peerUserId: Long? = null,
    val peerPublicId: String? = null,
    val peerName: String = "Unknown",
    val peerNumber: String? = null,
    val peerAvatarUrl: String? = null,
    val status: String = "",
    val startedAt: String? = null,
    val answeredAt: String? = null,
    val endedAt: String? = null,
    val durationSeconds: Int = 0,
    val ringSeconds: Int = 0,
    val pricePerMinute: Double = 0.0,
    val currency: String = "EUR",
    val totalPrice: Double = 0.0,
    val recordingUrl: String? = null,
    val endReason: String? = null
)
