/*
 * Mirrors each SIP state from the call flow into the view model's UI state: it tracks when the
 * call started, finds a name and per-minute price for the current peer, and switches audio routing
 * on entering or leaving a call. Shared resolvedPeerId marks which peer the asynchronous lookups
 * belong to, so results for an older peer are dropped.
 */
package com.melvino.app

import android.app.Application
import android.os.SystemClock
import androidx.lifecycle.viewModelScope
import com.melvino.app.data.PeerNameResolver
import com.melvino.app.sip.SipState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class SipStateCollector(private val viewModel: AppViewModel) : FlowCollector<SipState> {
  override suspend fun emit(value: SipState) {

    // Must be read before the update below replaces sipState; together with isInCall it detects
    // the call's start and end.
    val wasInCall = viewModel._uiState.value.sipState is SipState.InCall
    val isInCall = value is SipState.InCall

    // The call start time survives further InCall updates and is cleared once the call is over
    val existing = viewModel._uiState.value.callStartedAtElapsedRealtime
    // Example: the first InCall at elapsed time 5000 stores 5000, a later InCall keeps 5000, and
    // any other state stores null.
    val callStartedAt = if (isInCall) existing ?: SystemClock.elapsedRealtime() else null

    viewModel._uiState.update {
      it.copy(
          sipState = value,
          callStartedAtElapsedRealtime = callStartedAt,
          speakerOn = if (isInCall) it.speakerOn else false
      )
    }

    val peerForLabel = when (value) {
      is SipState.Incoming -> value.peer
      is SipState.Calling -> value.peer
      is SipState.InCall -> value.peer
      else -> null
    }

    if (peerForLabel == null) {

      // Clears only when a peer was set, so repeated idle states cause no extra updates.
      if (viewModel.resolvedPeerId != null) {
        viewModel.resolvedPeerId = null
        viewModel._uiState.update { it.copy(callPeerName = null, callPeerPricePerMinute = 0.0, callPeerCurrency = null) }
      }
    } else if (peerForLabel != viewModel.resolvedPeerId) {
      viewModel.resolvedPeerId = peerForLabel

      // Clears the old peer's price at once so it is never shown while the lookup runs.
      viewModel._uiState.update { it.copy(callPeerPricePerMinute = 0.0, callPeerCurrency = null) }

      viewModel.viewModelScope.launch {
        val prof = viewModel.repo.directoryUser(peerForLabel)
        // On failure the price stays 0.0 and the currency stays null.
        if (prof.isSuccess) {
          val profile = prof.getOrThrow()
          // Ignore the answer if the peer changed in the meantime
          if (viewModel.resolvedPeerId == peerForLabel) {
            viewModel._uiState.update {
              it.copy(
                  callPeerPricePerMinute = profile.pricePerMinute,
                  callPeerCurrency = profile.currency
              )
            }
          }
        }
      }

      val contact = viewModel._uiState.value.contacts.firstOrNull { it.contactPublicId == peerForLabel }
      // Prefers the contact's own non-blank name, then the contact's displayName, then the
      // directory entry's displayName.
      val localName = (if (contact != null) (if (!contact.contactDisplayName.isNullOrBlank()) contact.contactDisplayName else contact.displayName) else null) ?: viewModel._uiState.value.directory.firstOrNull { it.publicId == peerForLabel }?.displayName
      if (!localName.isNullOrBlank()) {
        viewModel._uiState.update { it.copy(callPeerName = localName) }
      } else {
        // Shows "Unknown" until the resolver answers.
        viewModel._uiState.update { it.copy(callPeerName = "Unknown") }
        viewModel.viewModelScope.launch {
          val name = PeerNameResolver.resolve(viewModel.getApplication<Application>(), peerForLabel)
          if (viewModel.resolvedPeerId == peerForLabel) {
            viewModel._uiState.update { it.copy(callPeerName = if (name.isNullOrBlank()) "Unknown" else name) }
          }
        }
      }
    }
    if (isInCall && !wasInCall) {
      val isVideoCall = (value as? SipState.InCall)?.video == true
      // Video calls start on the speaker, audio calls on the earpiece.
      val wantSpeaker = isVideoCall
      viewModel._uiState.update { it.copy(speakerOn = wantSpeaker, videoCall = isVideoCall) }
      viewModel.sip.setSpeaker(wantSpeaker)
      viewModel.applyAndroidAudioRoute(wantSpeaker)
    } else if (!isInCall && wasInCall) {
      viewModel._uiState.update {
        it.copy(videoCall = false)
      }
      viewModel.sip.setSpeaker(false)
      viewModel.resetAndroidAudioRoute()
      viewModel.refreshProfile()

    }
  }
}
