/*
 * Keeps the login token, the signed-in user as JSON, SIP credentials and a per-install device id
 * in one encrypted preferences file. saveAuth writes the token and user together, and user()
 * parses the user back with the same Gson settings. savedSip rebuilds credentials only when a
 * username and password are stored, and fills other missing fields with defaults. clearAuth drops
 * the token, user and every SIP key but keeps the device id.
 */
package com.melvino.app.data

import android.content.Context
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.util.UUID

class SessionStore(context: Context) {
    /**
     * Property names map to snake_case JSON keys, so sipTlsSha256 is written as sip_tls_sha256;
     * the same instance writes and reads the user, so the names match both ways.
     */
    private val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
    private val masterKey = MasterKey.Builder(context)
        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        .build()
    /**
     * Key names are encrypted deterministically (SIV), so lookups by name still work; values use
     * GCM. Renaming the file would leave earlier data unreadable under the new name.
     */
    private val prefs = EncryptedSharedPreferences.create(
        context,
        "cmpm_session",
        masterKey,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )

    // Returns the stored device id, generating and persisting a new one on first use.
    val deviceId: String get() {
        val existing = prefs.getString("device_id", null)
        // A blank stored id counts as absent and is replaced.
        if (!existing.isNullOrBlank()) return existing
        val created = UUID.randomUUID().toString()
        prefs.edit().putString("device_id", created).apply()
        return created
    }

    val token: String? get() = prefs.getString("token", null)

    fun setToken(value: String?) {
        // A null or blank value removes the key, so token then reads as null rather than as an
        // empty string.
        if (value.isNullOrBlank()) prefs.edit().remove("token").apply() else prefs.edit().putString("token", value).apply()
    }

    /**
     * Token and user go into one editor, so a single apply stores both.
     */
    fun saveAuth(auth: AuthData) {
        prefs.edit()
            .putString("token", auth.token)
            .putString("user", gson.toJson(auth.user))
            .apply()
    }

    fun user(): User? {
        val raw = prefs.getString("user", null) ?: return null
        // Malformed or incompatible JSON yields null instead of throwing.
        return runCatching { gson.fromJson(raw, User::class.java) }.getOrNull()
    }

    /**
     * sipUri, deviceId, note and provisioningDelaySeconds are not stored, so savedSip returns them
     * at their SipCredentials defaults.
     */
    fun saveSip(credentials: SipCredentials) {
        prefs.edit()
            .putString("sip_username", credentials.username)
            .putString("sip_password", credentials.password)
            .putString("sip_server", credentials.server)
            .putInt("sip_port", credentials.port)
            .putString("sip_transport", credentials.transport)
            .putString("sip_realm", credentials.realm)
            .putString("sip_tls_sha256", credentials.sipTlsSha256)
            .apply()
    }

    fun savedSip(): SipCredentials? {
        // Without a stored username or password there are no saved credentials, even if server
        // fields remain.
        val username = prefs.getString("sip_username", null) ?: return null
        val password = prefs.getString("sip_password", null) ?: return null
        // Each stored field falls back to a fixed default when absent, e.g. port 5061 and
        // transport "tls".
        return SipCredentials(
            server = prefs.getString("sip_server", "203.0.113.10") ?: "203.0.113.10",
            port = prefs.getInt("sip_port", 5061),
            transport = prefs.getString("sip_transport", "tls") ?: "tls",
            realm = prefs.getString("sip_realm", "cmpm") ?: "cmpm",
            username = username,
            password = password,
            sipTlsSha256 = prefs.getString("sip_tls_sha256", null)
        )
    }

    /**
     * device_id is not removed, so the install keeps the same id after sign-out.
     */
    fun clearAuth() {
        prefs.edit()
            .remove("token")
            .remove("user")
            .remove("sip_username")
            .remove("sip_password")
            .remove("sip_server")
            .remove("sip_port")
            .remove("sip_transport")
            .remove("sip_realm")
            .remove("sip_tls_sha256")
            .apply()
    }
}
