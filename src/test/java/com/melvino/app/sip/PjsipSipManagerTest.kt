/*
 * Tests PjsipSipManager without a view model: each manager is configured with its own username on
 * localhost, registered, and added to peers so AppTest unregisters it afterwards. The tests cover
 * a video call, a video offer answered as audio, a declined call and a refused registration,
 * checking the SipState each side reaches.
 */
package com.melvino.app.sip

import com.melvino.app.AppTest
import com.melvino.app.data.SipConfig
import com.melvino.app.data.SipCredentials
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Two PjsipSipManagers, each with its own account, calling each other through the pjsua2 stand-in. */
class PjsipSipManagerTest : AppTest() {
    private val config = SipConfig(server = "localhost", port = 5061)
    /**
     * The password defaults to one built from the user name; the refused-registration test passes
     * an empty one.
     */
    private fun manager(user: String, password: String = "secret-$user"): PjsipSipManager {
        val manager = PjsipSipManager().also { peers += it }
        manager.configure(config, SipCredentials(server = "localhost", username = user, password = password))
        manager.register()
        return manager
    }

    /**
     * Waits for Registered and drains the manager's queue, so later calls start from a settled
     * state.
     */
    private fun registered(user: String) = manager(user).also { m ->
        await("$user registered") { m.state.value == SipState.Registered(user) }
        drain(m)
    }

    @Test
    fun videoCall_answeredWithVideo_thenHungUp() {
        val alice = registered("alice")
        val bob = registered("bob")

        assertTrue(alice.call("bob", video = true))
        await("ringing") { bob.state.value == SipState.Incoming("alice", videoOffered = true) }
        // Once the callee rings, the caller's own state is Calling with the video flag set.
        assertEquals(SipState.Calling("bob", video = true), alice.state.value)

        bob.answer(video = true)
        await("in call") {
            alice.state.value == SipState.InCall("bob", incoming = false, video = true) &&
                bob.state.value == SipState.InCall("alice", incoming = true, video = true)
        }
        drain(bob)

        alice.hangup()
        await("hung up") {
            alice.state.value == SipState.Registered("alice") && bob.state.value == SipState.Registered("bob")
        }
    }

    @Test
    fun videoOfferAnsweredAsAudio_isAnAudioCallOnBothSides() {
        val alice = registered("alice")
        val bob = registered("bob")
        alice.call("bob", video = true)
        await("ringing") { bob.state.value is SipState.Incoming }

        // An audio answer makes both sides InCall without video, whatever the offer was.
        bob.answer(video = false)
        await("in call") {
            alice.state.value == SipState.InCall("bob", incoming = false, video = false) &&
                bob.state.value == SipState.InCall("alice", incoming = true, video = false)
        }
        drain(bob)
        bob.hangup()
        await("hung up") { alice.state.value == SipState.Registered("alice") }
    }

    @Test
    fun declinedCall_returnsBothToRegistered() {
        val alice = registered("alice")
        val bob = registered("bob")
        alice.call("bob", video = false)
        await("ringing") { bob.state.value == SipState.Incoming("alice") }

        bob.decline()
        await("declined") {
            alice.state.value == SipState.Registered("alice") && bob.state.value == SipState.Registered("bob")
        }
    }

    @Test
    fun registrationWithoutSecret_isRefused() {
        val carol = manager("carol", password = "")
        // An empty password ends in an Error state that carries the 401 reason instead of
        // Registered.
        await("refused") { carol.state.value == SipState.Error("SIP registration failed: Unauthorized (401)") }
    }
}
