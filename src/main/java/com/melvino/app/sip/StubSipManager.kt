/*
 * Placeholder SipManager that only moves a StateFlow between states, with no real signalling or
 * media. configure sets Configured, unregister and decline reset to Idle, and call sets Error; the
 * other methods change nothing.
 */
package com.melvino.app.sip

import android.view.Surface
import com.melvino.app.data.SipConfig
import com.melvino.app.data.SipCredentials
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class StubSipManager : SipManager {
    private val _state = MutableStateFlow<SipState>(SipState.Idle)
    override val state: StateFlow<SipState> = _state

    override fun configure(config: SipConfig, credentials: SipCredentials) {
        // Server is joined as host:port, so a server s with port 5060 yields "s:5060".
        _state.value = SipState.Configured(server = "${config.server}:${config.port}", username = credentials.username)
    }

    override fun register() {
        val current = _state.value
        // Assigning the same Configured value back leaves the state unchanged, because StateFlow
        // skips equal values, so Registered is never reached.
        if (current is SipState.Configured) {
            _state.value = current
        }
    }

    override fun unregister() {
        _state.value = SipState.Idle
    }

    override fun setLogFile(path: String?) = Unit

    override fun call(publicId: String, video: Boolean): Boolean {
        _state.value = SipState.Error("SIP stack not integrated yet. Add PJSIP or Linphone SDK.")
        // Always returns false after publishing Error, so callers see every attempt fail.
        return false
    }

    override fun setRemoteVideoSurface(surface: Surface?) = Unit
    override fun setLocalVideoSurface(surface: Surface?) = Unit
    override fun setVideoEnabled(on: Boolean) = Unit

    override fun answer(video: Boolean) = Unit
    override fun decline() {
        _state.value = SipState.Idle
    }
    override fun hangup() = Unit

    override fun setSpeaker(on: Boolean) = Unit
}
