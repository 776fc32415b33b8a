package com.melvino.app.sip

import android.view.Surface
import com.melvino.app.data.SipConfig
import com.melvino.app.data.SipCredentials
import kotlinx.coroutines.flow.StateFlow

/** The SIP stack as the app drives it; state carries every change back to the UI. */
interface SipManager {
    /**
     * Tests poll this flow instead of using callbacks.
     */
    val state: StateFlow<SipState>

    fun configure(config: SipConfig, credentials: SipCredentials)
    fun register()
    fun unregister()
    fun setLogFile(path: String?)
    fun call(publicId: String, video: Boolean): Boolean
    fun setRemoteVideoSurface(surface: Surface?)
    fun setLocalVideoSurface(surface: Surface?)
    fun setVideoEnabled(on: Boolean)
    /**
     * Answering a video offer with video = false gives an audio call on both sides.
     */
    fun answer(video: Boolean)
    fun decline()
    fun hangup()
    fun setSpeaker(on: Boolean)
}
