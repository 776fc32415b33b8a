/*
 * Launches the app signed out and checks that the start loads the three seeded categories and
 * finds version 2 as an optional update, with SIP left Idle.
 */
package com.melvino.app

import com.melvino.app.sip.SipState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class MainActivityTest : AppTest() {
    @Test
    fun startSignedOut_loadsCategoriesAndChecksForUpdate() {
        val vm = launch()
        await { vm.uiState.value.categories.isNotEmpty() && vm.uiState.value.latestVersion != null }

        val state = vm.uiState.value
        assertNull(state.token)
        assertNull(state.user)
        assertEquals(SipState.Idle, state.sipState)
        assertEquals(listOf("astrology", "coaching", "music"), state.categories.map { it.slug })
        assertEquals(2, state.latestVersion?.versionCode)
        assertFalse(state.updateRequired)
    }
}
