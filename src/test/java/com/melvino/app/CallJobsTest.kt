/*
 * Exercises the call jobs end to end: SIP provisioning and restore, outgoing and incoming calls,
 * the refusal rules, logout during a call, audio routing and video, and the foreground service.
 * Most tests sign in as ana, register a second PjsipSipManager as bruno or carla with peer, and
 * wait on both sides' SipState through await; drain follows an answer or register so queued SIP
 * work has run before the next check.
 */
package com.melvino.app

import android.Manifest
import android.app.Notification
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Looper
import com.melvino.app.data.MeUpdate
import com.melvino.app.data.SessionStore
import com.melvino.app.sip.SipForegroundService
import com.melvino.app.sip.SipManagerHolder
import com.melvino.app.sip.SipState
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder

/** The call jobs of AppViewModel through the shared PjsipSipManager; the other party is a second phone. */
class CallJobsTest : AppTest() {
    /**
     * Public ids of the seeded users ana, bruno and carla; SipState carries these, not handles.
     */
    private val ana = "ana4k7p2qx"
    private val bruno = "bru8m3n5tz"
    private val carla = "car2w9d6hv"

    @Test
    fun provisioning_waitsThenRegisters_restoreReusesSavedCredentials() {
        val vm = launch()
        vm.login("ana", "ana-pass")
        await { vm.uiState.value.infoMessage == "Applying SIP credentials…" }
        assertEquals("localhost", vm.uiState.value.sipConfig?.server)
        assertEquals(ana, SessionStore(app).savedSip()?.username)
        // Advances the main clock 2.8 s and the state is still Idle afterwards, so registration
        // has not started within that time after login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2800))
        drain(SipManagerHolder.manager)
        assertEquals(SipState.Idle, vm.uiState.value.sipState)
        await("registered") { vm.uiState.value.sipState == SipState.Registered(ana) }

        // A new process: the SIP stack starts empty while the session is saved.
        SipManagerHolder.manager.unregister()
        await { vm.uiState.value.sipState == SipState.Idle }
        val restored = launch()
        await("restored") { restored.uiState.value.sipState == SipState.Registered(ana) }
        // The restored launch registers without the provisioning message that followed login.
        assertNull(restored.uiState.value.infoMessage)
    }

    @Test
    fun outgoingCall_checked_dialled_answered_hungUp() {
        val vm = signIn("ana", "ana-pass")
        val peer = peer("bruno", "bruno-pass")
        // requestCall checks at once: calling one's own public id sets the error before the call
        // returns.
        vm.requestCall(ana)
        assertEquals("You cannot call yourself.", vm.uiState.value.error)
        // A valid request only records the pending call; nothing is dialled until
        // startPendingCall, and cancelPendingCall clears it.
        vm.requestCall(bruno)
        assertEquals(bruno, vm.uiState.value.pendingCallPublicId)
        vm.cancelPendingCall()
        assertNull(vm.uiState.value.pendingCallPublicId)

        vm.requestCall(bruno)
        vm.startPendingCall(video = false)
        await("ringing") { vm.uiState.value.sipState == SipState.Calling(bruno) && peer.state.value == SipState.Incoming(ana) }
        vm.requestCall(carla)
        assertEquals("You are already in a call.", vm.uiState.value.error)

        peer.answer(video = false)
        await("in call") { vm.uiState.value.sipState == SipState.InCall(bruno) }
        drain(peer)
        // An audio call starts with the speaker off and no video.
        assertFalse(vm.uiState.value.speakerOn)
        assertFalse(vm.uiState.value.videoCall)
        vm.hangup()
        await("hung up") { vm.uiState.value.sipState == SipState.Registered(ana) && peer.state.value is SipState.Registered }
    }

    @Test
    fun outgoingCall_refusedWithoutSipCameraOrBalance() {
        // A 60 s provisioning delay keeps bruno's SIP unregistered for the whole test, so the
        // first attempt fails on SIP readiness.
        useSeed { getAsJsonObject("sip").addProperty("provisioning_delay_seconds", 60) }
        val vm = launch()
        vm.login("bruno", "bruno-pass")
        await { vm.uiState.value.token != null }
        vm.requestCall(carla)
        vm.startPendingCall(video = false)
        await { vm.uiState.value.error != null }
        assertEquals("SIP is not ready yet. Wait for registration or re-provision.", vm.uiState.value.error)

        vm.searchDirectory("ana", null)
        await { vm.uiState.value.directory.isNotEmpty() }
        vm.requestCall(ana)
        // No CAMERA permission is granted, and this error is set before startPendingCall returns,
        // unlike the SIP and balance errors that need await.
        vm.startPendingCall(video = true)
        assertEquals("Camera permission is required for video calls.", vm.uiState.value.error)
        vm.requestCall(ana)
        vm.startPendingCall(video = false)
        await { vm.uiState.value.error?.startsWith("Insufficient") == true }
        // The amount equals ana's price of 1.5 per minute, so the balance must cover at least one
        // minute of the callee's rate.
        assertEquals("Insufficient balance: at least €1.50 is needed for 1 minute.", vm.uiState.value.error)
    }

    @Test
    fun incomingCall_namedAndPriced_declined_thenVideoAnsweredAsAudioWithoutCamera() {
        val vm = signIn("ana", "ana-pass")
        val peer = peer("bruno", "bruno-pass")
        peer.call(ana, video = false)
        await("resolved") {
            val s = vm.uiState.value
            // While ringing, the caller is resolved to bruno's display name and price before any
            // contact exists.
            s.sipState == SipState.Incoming(bruno) && s.callPeerName == "Bruno Coach" && s.callPeerPricePerMinute == 2.0
        }
        assertEquals("EUR", vm.uiState.value.callPeerCurrency)
        vm.declineCall()
        await("declined") { vm.uiState.value.sipState == SipState.Registered(ana) && peer.state.value is SipState.Registered }
        assertNull(vm.uiState.value.callPeerName)

        vm.addContact(bruno, "My coach", null)
        await { vm.uiState.value.contacts.isNotEmpty() }
        peer.call(ana, video = true)
        await("ringing") { vm.uiState.value.sipState == SipState.Incoming(bruno, videoOffered = true) }
        // Once bruno is a contact, the contact's own name replaces his display name for the
        // caller.
        assertEquals("My coach", vm.uiState.value.callPeerName)
        vm.answerCall(video = true)
        await("in call") { peer.state.value == SipState.InCall(ana, incoming = false, video = false) }
        // Without CAMERA permission a video answer falls back to audio: the peer sees a call
        // without video and the error says why.
        assertEquals("Camera permission is required for video calls. Answering audio only.", vm.uiState.value.error)
        assertFalse(vm.uiState.value.cameraOn)
        await { vm.uiState.value.sipState == SipState.InCall(bruno, incoming = true, video = false) }
    }

    @Test
    fun incomingCall_duringCall_turnedAwayBusy_liveCallStaysAndHangsUp() {
        val vm = signIn("ana", "ana-pass")
        val first = peer("bruno", "bruno-pass")
        val second = peer("carla", "carla-pass")
        first.call(ana, video = false)
        await("ringing") { vm.uiState.value.sipState is SipState.Incoming }
        vm.answerCall(video = false)
        await("in call") { first.state.value is SipState.InCall }
        drain(SipManagerHolder.manager)

        second.call(ana, video = false)
        // The second caller returns to Registered while ana stays InCall with bruno, so the new
        // call was turned away as busy.
        await("turned away") { second.state.value is SipState.Registered }
        drain(SipManagerHolder.manager)
        assertEquals(SipState.InCall(bruno, incoming = true), vm.uiState.value.sipState)
        vm.hangup()
        await("hung up") { first.state.value is SipState.Registered && vm.uiState.value.sipState == SipState.Registered(ana) }
    }

    @Test
    fun logout_duringCall_endsCallAndRestoresNormalAudio() {
        val audio = app.getSystemService(AudioManager::class.java)!!
        val vm = signIn("ana", "ana-pass")
        val peer = peer("bruno", "bruno-pass")
        vm.requestCall(bruno)
        vm.startPendingCall(video = false)
        await("ringing") { peer.state.value is SipState.Incoming }
        peer.answer(video = false)
        await("in call") { vm.uiState.value.sipState is SipState.InCall }
        // Switching the speaker on during the call puts audio in communication mode; logout must
        // restore normal mode.
        vm.toggleSpeaker()
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.mode)

        vm.logout()
        await("signed out") { vm.uiState.value.token == null && peer.state.value is SipState.Registered }
        assertEquals(AudioManager.MODE_NORMAL, audio.mode)
    }

    @Test
    fun inCall_videoStartsOnSpeaker_speakerAndCameraToggle_endRefreshesProfile() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val audio = app.getSystemService(AudioManager::class.java)!!
        val devices = listOf(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, AudioDeviceInfo.TYPE_BUILTIN_EARPIECE)
        // The shadow lists a speaker and an earpiece, so routing can move between them through
        // communicationDevice.
        shadowOf(audio).setAvailableCommunicationDevices(devices.map { AudioDeviceInfoBuilder.newBuilder().setType(it).build() })
        val vm = signIn("ana", "ana-pass")
        val peer = peer("bruno", "bruno-pass")
        peer.call(ana, video = true)
        await("ringing") { vm.uiState.value.sipState is SipState.Incoming }
        vm.answerCall(video = true)
        await("in call") { vm.uiState.value.sipState == SipState.InCall(bruno, incoming = true, video = true) }
        // A video call starts with speaker, video and camera all on, routed to the built-in
        // speaker.
        assertTrue(vm.uiState.value.speakerOn && vm.uiState.value.videoCall && vm.uiState.value.cameraOn)
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.mode)
        assertEquals(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, audio.communicationDevice?.type)

        vm.toggleSpeaker()
        assertFalse(vm.uiState.value.speakerOn)
        assertEquals(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE, audio.communicationDevice?.type)
        vm.toggleCamera()
        // After the camera is switched off, a foreground resume must not switch it back on while
        // the call stays video.
        vm.onAppForeground()
        drain(SipManagerHolder.manager)
        assertFalse(vm.uiState.value.cameraOn)
        await { vm.uiState.value.sipState == SipState.InCall(bruno, incoming = true, video = true) }

        // The bio is changed directly through the API, so only a profile refresh after hangup can
        // bring it into uiState.
        runBlocking { api(vm.uiState.value.token).updateMe(MeUpdate(bio = "After the call")) }
        vm.hangup()
        await("profile refreshed") { vm.uiState.value.user?.bio == "After the call" }
        val state = vm.uiState.value
        assertEquals(SipState.Registered(ana), state.sipState)
        assertNull(state.callPeerName)
        assertNull(state.callPeerCurrency)
        // Ending the call resets speaker, video, audio mode and communication device.
        assertFalse(state.speakerOn || state.videoCall)
        assertEquals(AudioManager.MODE_NORMAL, audio.mode)
        assertNull(audio.communicationDevice)
    }

    @Test
    fun foregroundService_startedOnSignIn_runsWithOngoingNotification() {
        signIn("ana", "ana-pass")
        val intent = shadowOf(app).nextStartedService
        // Starts the service with the intent the app sent, so its onStartCommand posts the
        // notification checked below.
        val service = Robolectric.buildService(SipForegroundService::class.java, intent).create().startCommand(0, 1).get()
        val notification = shadowOf(service).lastForegroundNotification
        assertTrue(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals("Signed in and ready for calls", notification.extras.getString(Notification.EXTRA_TEXT))
    }
}
