/*
 * Wraps each ApiService call in safe, so every method returns the Result that safe produces.
 * Register and login store the returned auth in SessionStore on success, and provisionSip stores
 * SIP credentials the same way. Logout clears stored auth whatever the server answers. Blank
 * optional text is sent as null, and the session's deviceId goes with login, registration and SIP
 * requests.
 */
package com.melvino.app.data

import com.melvino.app.data.ApiClient.safe

class CmpmRepository(
    private val session: SessionStore,
    private val api: ApiService,
) {
    /**
     * The auth response is saved only when the Result holds a value; a failed call leaves any
     * stored auth as it was.
     */
    suspend fun register(
        displayName: String,
        email: String,
        password: String,
        categorySlug: String?,
        pricePerMinute: Double,
        bio: String?,
    ) = safe {
        api.register(
            RegisterRequest(
                displayName = displayName,
                email = email,
                password = password,
                categorySlug?.takeIf { it.isNotBlank() },
                pricePerMinute = pricePerMinute,
                bio = bio?.takeIf { it.isNotBlank() },
                deviceId = session.deviceId,
                "android",
            )
        )
    }.also { result -> result.getOrNull()?.let { session.saveAuth(it) } }

    suspend fun login(identifier: String, password: String) = safe {
        api.login(LoginRequest(identifier, password, session.deviceId, "android"))
    }.also { result -> result.getOrNull()?.let { session.saveAuth(it) } }

    suspend fun logout(): Result<DeleteResponse> {
        val response = safe { api.logout() }
        // Runs after the request whatever its outcome, so the local session is cleared even when
        // the server call fails; the server's Result is still returned.
        session.clearAuth()
        return response
    }

    suspend fun me() = safe { api.me() }
    suspend fun updateMe(update: MeUpdate) = safe { api.updateMe(update) }
    suspend fun qr() = safe { api.qr() }
    suspend fun contacts() = safe { api.contacts() }
    /**
     * The source follows publicId: "" or null gives "manual", while any non-blank id such as "abc"
     * gives "directory".
     */
    suspend fun addContact(publicId: String?, displayName: String?, phone: String?) = safe {
        api.addContact(
            ContactCreate(
                publicId = publicId?.takeIf { it.isNotBlank() },
                displayName = displayName?.takeIf { it.isNotBlank() },
                phoneE164 = phone?.takeIf { it.isNotBlank() },
                source = if (publicId.isNullOrBlank()) "manual" else "directory",
            )
        )
    }

    suspend fun setFavorite(contactId: Long, favorite: Boolean) =
        safe { api.updateContact(contactId, ContactUpdate(isFavorite = favorite)) }

    suspend fun deleteContact(contactId: Long) = safe { api.deleteContact(contactId) }
    /**
     * The limit is fixed at 100, and directory uses the same cap.
     */
    suspend fun calls(direction: String?) = safe { api.calls(direction = direction, limit = 100) }
    suspend fun directory(query: String?, category: String?) =
        safe {
            api.directory(
                q = query?.takeIf { it.isNotBlank() },
                category = category?.takeIf { it.isNotBlank() },
                limit = 100,
            )
        }

    suspend fun directoryUser(publicId: String) = safe { api.directoryUser(publicId) }
    suspend fun categories() = safe { api.categories() }
    suspend fun sipConfig() = safe { api.sipConfig() }

    suspend fun provisionSip() = safe {
        api.sipCredentials(
            SipCredentialsRequest(
                deviceId = session.deviceId,
                deviceName = "Android",
                platform = "android",
            )
        )
    }.also { result -> result.getOrNull()?.let { session.saveSip(it) } }

    suspend fun deleteDevice(deviceId: String) = safe { api.deleteDevice(deviceId) }
    suspend fun appVersion() = safe { api.appVersion(platform = "android") }
    suspend fun sendDebugLog(log: String) = safe { api.debugLog(DebugLogRequest(log)) }
}
