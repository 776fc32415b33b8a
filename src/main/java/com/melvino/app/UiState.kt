/*
 * Gathers session, profile, contact and call lists, search filters, update flags and live-call
 * details into one immutable value.
 */
package com.melvino.app

import com.melvino.app.data.AppVersion
import com.melvino.app.data.CallItem
import com.melvino.app.data.Category
import com.melvino.app.data.Contact
import com.melvino.app.data.DirectoryItem
import com.melvino.app.data.QrData
import com.melvino.app.data.SipConfig
import com.melvino.app.data.User
import com.melvino.app.sip.SipState

/**
 * Every field is a val with a default, so UiState() is the empty starting state: null token and
 * user, empty lists, SipState.Idle, every flag false and price 0.0. Changes come from copy(),
 * which builds a new instance. As a data class, two states with equal fields compare equal.
 */
data class UiState(
    val token: String? = null,
    val user: User? = null,
    val qr: QrData? = null,
    val contacts: List<Contact> = emptyList(),
    val calls: List<CallItem> = emptyList(),
    val directory: List<DirectoryItem> = emptyList(),
    val categories: List<Category> = emptyList(),
    val sipConfig: SipConfig? = null,
    val sipState: SipState = SipState.Idle,
    val profileLoading: Boolean = false,
    val authLoading: Boolean = false,
    val error: String? = null,
    val callFilter: String? = null,
    val searchQuery: String = "",
    val searchCategory: String? = null,
    val latestVersion: AppVersion? = null,
    val updateRequired: Boolean = false,
    val infoMessage: String? = null,
    val speakerOn: Boolean = false,
    val callStartedAtElapsedRealtime: Long? = null,
    val callPeerName: String? = null,
    val callPeerPricePerMinute: Double = 0.0,
    val callPeerCurrency: String? = null,
    val pendingCallPublicId: String? = null,
    val cameraOn: Boolean = false,
    val videoCall: Boolean = false
)
