/*
 * Runs one flow against the PJSIP log in the app's external files: a foreground resume registers
 * again, a call with a speaker toggle is logged, and sendLogs uploads the file unchanged.
 */
package com.melvino.app

import com.melvino.app.sip.SipManagerHolder
import com.melvino.app.sip.SipState
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Alone in its class, so in a JVM of its own: the SIP stack opens its log once per process, and
 * here that is in this test's files.
 */
class SipLogTest : AppTest() {
    @Test
    fun foregroundReRegisters_callIsLogged_sendLogsDeliversTheLog() {
        val vm = signIn("ana", "ana-pass")
        val log = File(app.getExternalFilesDir(null), "pjsip.log")
        // Counts successful registrations in the log, so the resume's extra registration shows as
        // one more line.
        val registrations = { log.readLines().count { "registration status=200" in it } }
        val before = registrations()
        vm.onAppForeground()
        drain(SipManagerHolder.manager)
        assertEquals(before + 1, registrations())

        val peer = peer("bruno", "bruno-pass")
        vm.requestCall("bru8m3n5tz")
        vm.startPendingCall(video = false)
        await("ringing") { peer.state.value is SipState.Incoming }
        peer.answer(video = false)
        await("in call") { vm.uiState.value.sipState is SipState.InCall }
        drain(peer)
        vm.toggleSpeaker()
        vm.hangup()
        await("hung up") { vm.uiState.value.sipState is SipState.Registered }

        vm.sendLogs()
        await { vm.uiState.value.infoMessage == "Logs sent to server." }
        val sent = backend.debugLogs.single().substringAfter("===== PJSIP log =====\n")
        // The text after the marker must equal the whole file as it stands now.
        assertEquals(log.readText(), sent)
        assertTrue("audio output route set to 1" in sent)
        assertTrue("sip:bru8m3n5tz@localhost:5061;transport=tls: state 6" in sent)
    }
}
