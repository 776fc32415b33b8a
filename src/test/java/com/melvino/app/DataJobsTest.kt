/*
 * Covers the signed-in data jobs: profile update and QR, contacts, call history filter, directory
 * search, the update check, sending logs, device deletion and ApiClient.safe. Most tests sign in
 * through the view model and wait on uiState; the last two call CmpmRepository and ApiClient
 * directly, using the SessionStore that sign-in saved.
 */
package com.melvino.app

import com.google.gson.JsonObject
import com.melvino.app.data.ApiClient
import com.melvino.app.data.ApiEnvelope
import com.melvino.app.data.ApiError
import com.melvino.app.data.CmpmRepository
import com.melvino.app.data.MeUpdate
import com.melvino.app.data.SessionStore
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The signed-in data jobs of AppViewModel against the backend stand-in. */
class DataJobsTest : AppTest() {
    private val bruno = "bru8m3n5tz"

    @Test
    fun updateProfile_changesOnlyTheSetFields_qrFromPublicId() {
        val vm = signIn("ana", "ana-pass")
        vm.updateProfile(MeUpdate(bio = "Tarot only"))
        await { vm.uiState.value.user?.bio == "Tarot only" }
        vm.refreshProfile()
        await { !vm.uiState.value.profileLoading }
        val user = vm.uiState.value.user!!
        assertEquals("Tarot only", user.bio)
        assertEquals("Ana Astro", user.displayName)
        // A fresh fetch shows the new bio while name and price keep their seeded values, so the
        // update sends only the set fields.
        assertEquals(1.5, user.pricePerMinute, 0.0)

        vm.refreshQr()
        await { vm.uiState.value.qr != null }
        assertEquals("ana4k7p2qx", vm.uiState.value.qr?.publicId)
    }

    @Test
    fun contacts_addFromDirectoryAndManually_favourite_delete_unknownRefused() {
        val vm = signIn("ana", "ana-pass")
        vm.addContact(bruno, "My coach", null)
        // A manual contact has no public id, only a phone number.
        vm.addContact(null, "Plumber", "+34600000000")
        await { vm.uiState.value.contacts.size == 2 }
        val coach = vm.uiState.value.contacts.first { it.contactPublicId == bruno }
        assertEquals("My coach", coach.contactDisplayName)
        // The contact carries bruno's price from the server, 2.0 per minute.
        assertEquals(2.0, coach.pricePerMinute!!, 0.0)
        assertEquals("+34600000000", vm.uiState.value.contacts.first { it.contactPublicId == null }.phoneE164)

        vm.toggleFavorite(coach)
        await { vm.uiState.value.contacts.first { it.id == coach.id }.isFavorite }
        vm.deleteContact(coach.id)
        await { vm.uiState.value.contacts.size == 1 }

        // An unknown public id is refused, and the server's message becomes the error.
        vm.addContact("nobody", null, null)
        await { vm.uiState.value.error != null }
        assertEquals("User not found", vm.uiState.value.error)
    }

    @Test
    fun callHistoryByDirection_directoryByTextAndCategory() {
        val vm = signIn("ana", "ana-pass")
        // Sign-in loads both seeded calls; filtering to incoming leaves only carla's.
        await { vm.uiState.value.calls.size == 2 }
        vm.refreshCalls("incoming")
        await { vm.uiState.value.calls.size == 1 }
        assertEquals("car2w9d6hv", vm.uiState.value.calls.single().peerPublicId)
        assertEquals("incoming", vm.uiState.value.callFilter)

        // Uppercase text still finds bruno, so search ignores case.
        vm.searchDirectory("BRU", null)
        await { vm.uiState.value.directory.isNotEmpty() }
        assertEquals(listOf(bruno), vm.uiState.value.directory.map { it.publicId })
        // Empty text with a category filters by the category alone.
        vm.searchDirectory("", "astrology")
        await { vm.uiState.value.directory.singleOrNull()?.handle == "david" }
        assertEquals("astrology", vm.uiState.value.searchCategory)
    }

    @Test
    fun updateCheck_newer_required_upToDate() {
        // The default seed offers version code 2 to the app at version 1, so an optional update
        // shows.
        val newer = launch()
        await { newer.uiState.value.latestVersion != null }
        newer.dismissUpdate()
        assertNull(newer.uiState.value.latestVersion)

        useSeed { getAsJsonObject("app_version").addProperty("min_supported_version_code", 2) }
        val required = launch()
        await { required.uiState.value.latestVersion != null }
        assertTrue(required.uiState.value.updateRequired)
        // With minimum supported version 2 the update is required, and dismissing it leaves it in
        // place.
        required.dismissUpdate()
        assertEquals(2, required.uiState.value.latestVersion?.versionCode)

        useSeed { getAsJsonObject("app_version").addProperty("version_code", 1) }
        val current = launch()
        // With the seed's latest at version 1, the app's own, a manual check reports up to date
        // and sets no latestVersion.
        current.checkForUpdate(manual = true)
        await { current.uiState.value.infoMessage != null }
        assertEquals("You are up to date (v1.0)", current.uiState.value.infoMessage)
        assertNull(current.uiState.value.latestVersion)
    }

    @Test
    fun sendLogs_needsALog_thenTheServerStoresIt() {
        val vm = signIn("ana", "ana-pass")
        val log = File(app.getExternalFilesDir(null), "pjsip.log")
        // Removes any log left by earlier runs so the missing-log error comes first.
        log.delete()
        vm.sendLogs()
        await { vm.uiState.value.error != null }
        assertEquals("No PJSIP log yet. Make a call first.", vm.uiState.value.error)

        log.writeText("12:00:00.000 pjsua_call.c  Call 1 state 5\n")
        vm.sendLogs()
        await { vm.uiState.value.infoMessage == "Logs sent to server." }
        val stored = backend.debugLogs.single()
        // The server gets a header that starts with app version and code, then the PJSIP log
        // unchanged after its marker.
        assertTrue(stored.startsWith("CMPM debug log\napp=1.0 (1)"))
        assertTrue(stored.endsWith("===== PJSIP log =====\n12:00:00.000 pjsua_call.c  Call 1 state 5\n"))
    }

    @Test
    fun deleteDevice_removesTheProvisionedDeviceOnce() {
        signIn("ana", "ana-pass")
        val session = SessionStore(app)
        val repo = CmpmRepository(session, ApiClient.create(session))
        runBlocking {
            // deleteDevice returns a Result, so the second delete of the same id is a failure, not
            // a thrown exception.
            assertEquals(true, repo.deleteDevice(session.deviceId).getOrThrow().deleted)
            assertTrue(repo.deleteDevice(session.deviceId).isFailure)
        }
    }

    @Test
    fun safe_failsOnEnvelopeWithOkFalseOrNoData() = runBlocking {
        // safe turns ok=false into a failure with the server's message, ok=true without data into
        // the generic API error, and ok=true with data into success.
        val refused = ApiClient.safe { ApiEnvelope<JsonObject>(ok = false, error = ApiError("denied", "Not allowed")) }
        assertEquals("Not allowed", refused.exceptionOrNull()?.message)
        val empty = ApiClient.safe { ApiEnvelope<JsonObject>(ok = true) }
        assertEquals("API error", empty.exceptionOrNull()?.message)
        assertFalse(ApiClient.safe { ApiEnvelope(ok = true, data = JsonObject()) }.isFailure)
    }
}
