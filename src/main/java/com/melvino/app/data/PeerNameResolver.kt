/*
 * Resolves a peer's display name by public id through the directory API and keeps successful names
 * in one process-wide map.
 */
package com.melvino.app.data

import android.content.Context
import java.util.concurrent.ConcurrentHashMap

object PeerNameResolver {
    // publicId -> nombre visible resuelto desde la API
    private val cache = ConcurrentHashMap<String, String>()

    suspend fun resolve(context: Context, publicId: String): String? {
        cache[publicId]?.let { return it }
        val api = ApiClient.create(SessionStore(context))
        val name = ApiClient.safe { api.directoryUser(publicId) }.getOrNull()?.displayName
            ?.takeIf { it.isNotBlank() }
        // Failed or blank lookups are not cached, so each later call for that id asks the API
        // again.
        if (name != null) cache[publicId] = name
        return name
    }
}
