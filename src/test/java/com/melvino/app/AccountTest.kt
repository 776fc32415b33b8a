/*
 * Checks the account jobs of AppViewModel: restoring a saved session at launch, registering,
 * logging in by handle or email, and logging out. Each test drives the view model, waits on its
 * uiState with await, then checks the session kept in SessionStore, the foreground service the app
 * started or stopped, and, after logout, that the backend refuses the old token.
 */
package com.melvino.app

import android.content.ComponentName
import com.melvino.app.data.SessionStore
import com.melvino.app.sip.SipForegroundService
import com.melvino.app.sip.SipState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException

class AccountTest : AppTest() {
    /**
     * Component the app starts on sign-in and stops on logout, compared with the intents
     * Robolectric records.
     */
    private val service get() = ComponentName(app, SipForegroundService::class.java)

    @Test
    fun startWhileSignedIn_restoresTheSessionAndRefreshesEverything() {
        signIn("ana@example.com", "ana-pass").addContact("bru8m3n5tz", null, null)
        // Forgets the service start from signIn, so the next started service must come from the
        // fresh launch.
        shadowOf(app).clearStartedServices()

        val vm = launch()
        await("refreshed") {
            val s = vm.uiState.value
            // Waits for every list the start refreshes: contacts, call history, QR, categories and
            // the update check.
            s.contacts.isNotEmpty() && s.calls.isNotEmpty() && s.qr != null && s.categories.isNotEmpty() && s.latestVersion != null
        }
        val state = vm.uiState.value
        assertEquals("ana4k7p2qx", state.user?.publicId)
        assertEquals("ana4k7p2qx", state.qr?.publicId)
        assertEquals(listOf("Bruno Coach"), state.contacts.map { it.displayName })
        assertEquals(service, shadowOf(app).nextStartedService.component)
    }

    @Test
    fun register_newAccountSignsIn_duplicateEmailShowsServerMessage() {
        val vm = launch()
        // The email differs from a seeded one only in case, yet the server still reports it taken.
        vm.register("Ana Again", "ANA@example.com", "pw", "music", 1.0, "")
        await { vm.uiState.value.error != null }
        assertEquals("Email already registered", vm.uiState.value.error)
        assertNull(vm.uiState.value.token)

        vm.register("Eva Voice", "eva@example.com", "eva-pass", "music", 2.5, "Singer")
        await("signed in") { vm.uiState.value.sipState is SipState.Registered }
        val user = vm.uiState.value.user!!
        assertEquals("Eva Voice", user.displayName)
        assertEquals("music", user.categorySlug)
        assertEquals(SessionStore(app).token, vm.uiState.value.token)
        assertEquals(user.publicId, SessionStore(app).savedSip()?.username)
    }

    @Test
    fun login_byHandleAndByEmail_wrongPasswordRefused() {
        val vm = launch()
        vm.login("ana", "wrong")
        await { vm.uiState.value.error != null }
        assertEquals("Invalid email/handle or password", vm.uiState.value.error)
        assertNull(SessionStore(app).token)

        vm.login("bruno", "bruno-pass")
        await { vm.uiState.value.user?.handle == "bruno" }
        assertNull(vm.uiState.value.error)
        vm.logout()
        await { vm.uiState.value.token == null }

        // A mixed-case email still signs in as carla, so login matches the email without regard to
        // case.
        vm.login("Carla@Example.com", "carla-pass")
        await { vm.uiState.value.user?.handle == "carla" }
        assertNotNull(SessionStore(app).token)
    }

    @Test
    fun logout_endsServerSession_clearsLocalState_keepsCategories() {
        val vm = signIn("ana", "ana-pass")
        val token = vm.uiState.value.token!!

        vm.logout()
        await { vm.uiState.value.token == null }
        val state = vm.uiState.value
        assertNull(state.user)
        assertTrue(state.categories.isNotEmpty())
        assertEquals(SipState.Idle, state.sipState)
        assertNull(SessionStore(app).token)
        assertNull(SessionStore(app).savedSip())
        assertEquals(service, shadowOf(app).nextStoppedService.component)
        // A direct API call with the old token must fail with 401, showing that logout ended the
        // session on the server too.
        val refused = runCatching { runBlocking { api(token).me() } }.exceptionOrNull()
        assertEquals(401, (refused as HttpException).code())
    }
}
