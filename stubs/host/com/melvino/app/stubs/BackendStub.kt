package com.melvino.app.stubs

import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.melvino.app.data.ApiClient
import com.melvino.app.data.ApiEnvelope
import com.melvino.app.data.ApiError
import com.melvino.app.data.AppVersion
import com.melvino.app.data.AuthData
import com.melvino.app.data.CallItem
import com.melvino.app.data.CallsPage
import com.melvino.app.data.Category
import com.melvino.app.data.Contact
import com.melvino.app.data.DebugLogResponse
import com.melvino.app.data.DeleteResponse
import com.melvino.app.data.DirectoryItem
import com.melvino.app.data.DirectoryPage
import com.melvino.app.data.ErrorEnvelope
import com.melvino.app.data.QrData
import com.melvino.app.data.SipConfig
import com.melvino.app.data.SipCredentials
import com.melvino.app.data.User
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.Instant
import kotlin.text.Charsets.UTF_8

/**
 * Stand-in for the app's REST backend, the server behind [com.melvino.app.data.ApiService]
 * (`/api/v1/`), which is not reachable here: in memory, on a free loopback port, seeded from
 * [seed] (by default the classpath resource `/backend-seed.json`), answering only the endpoints
 * CmpmRepository and PeerNameResolver call (anything else is 404).
 *
 * Answers are [ApiEnvelope]s in snake_case through the app's own [ApiClient.gson]; a failure is an
 * HTTP 4xx with an [ErrorEnvelope]. Request bodies are read by explicit snake_case keys and JSON
 * types, and an unknown key is a 400, so a client sending a wrong field name is caught. All but
 * auth/register, auth/login, categories and app/version need `Authorization: Bearer <token>`.
 */
class BackendStub(seed: JsonObject = defaultSeed()) : AutoCloseable {

    /** A failed request, answered with HTTP [status] and an error envelope. */
    private class Failure(val status: Int, val code: String, message: String) : Exception(message)

    /** One HTTP request under /api/v1/, read before the lock is taken. */
    private class Request(exchange: HttpExchange) {
        val method: String = exchange.requestMethod.uppercase()
        val path = exchange.requestURI.path.removePrefix("/api/v1/").trim('/').split('/')
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
            .associate { decode(it.substringBefore('=')) to decode(it.substringAfter('=', "")) }
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        val bodyText = exchange.requestBody.readBytes().toString(UTF_8)

        private fun decode(text: String) = URLDecoder.decode(text, UTF_8)
    }

    private val gson = ApiClient.gson
    private val lock = Any()
    private val random = SecureRandom()

    private val categories: List<Category>
    private val calls: List<CallItem>
    private val appVersion: AppVersion
    private val sipConfig: SipConfig
    /** The seed's SIP settings and provisioning delay, completed per device. */
    private val sipTemplate: SipCredentials
    private val users = mutableListOf<User>()
    private val passwords = mutableMapOf<Long, String>()
    private val contacts = mutableListOf<Contact>()
    private var nextContactId = 1L
    private val tokens = mutableMapOf<String, Long>()
    /** (user id, device_id) -> that device's current SIP password. */
    private val devices = mutableMapOf<Pair<Long, String>, String>()
    private val logs = mutableListOf<String>()

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** Base URL for Retrofit, with the trailing slash, e.g. `http://127.0.0.1:40123/api/v1/`. */
    val baseUrl: String

    /** Texts received by POST debug/log, in order (a snapshot). */
    val debugLogs: List<String> get() = synchronized(lock) { logs.toList() }

    init {
        categories = seed.getAsJsonArray("categories")
            ?.map { gson.fromJson(it, Category::class.java) }.orEmpty().sortedBy { it.sortOrder }
        seed.getAsJsonArray("users")?.forEach { element ->
            val user = gson.fromJson(element, User::class.java)
            val category = user.categorySlug?.let { slug ->
                categories.firstOrNull { it.slug == slug } ?: error("Seed user ${user.id}: no category $slug")
            }
            users += user.copy(categoryId = category?.id)
            passwords[user.id] = element.asJsonObject.get("password").asString
        }
        calls = seed.getAsJsonArray("calls")?.map { gson.fromJson(it, CallItem::class.java) }.orEmpty()
        appVersion = gson.fromJson(seed.getAsJsonObject("app_version"), AppVersion::class.java)
        sipConfig = gson.fromJson(seed.getAsJsonObject("sip"), SipConfig::class.java)
        sipTemplate = gson.fromJson(seed.getAsJsonObject("sip"), SipCredentials::class.java)

        server.createContext("/api/v1/") { handle(it) }
        server.start()
        val host = server.address.address.hostAddress.let { if (':' in it) "[$it]" else it }
        baseUrl = "http://$host:${server.address.port}/api/v1/"
    }

    override fun close() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val (status, envelope) = try {
            val request = Request(exchange)
            200 to ApiEnvelope(ok = true, data = synchronized(lock) { route(request) })
        } catch (e: Exception) {
            val failure = when (e) {
                is Failure -> e
                // Malformed JSON, or e.g. an array where an object is expected.
                is JsonParseException, is IllegalStateException -> bad("Malformed request: ${e.message}")
                else -> Failure(500, "internal", e.toString())
            }
            failure.status to ErrorEnvelope(error = ApiError(failure.code, failure.message))
        }
        val bytes = gson.toJson(envelope).toByteArray(UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun bad(message: String) = Failure(400, "validation_error", message)
    private fun notFound(message: String) = Failure(404, "not_found", message)
    private fun conflict(message: String) = Failure(409, "conflict", message)

    /** The JSON object body; a key outside [allowed] is a 400. */
    private fun Request.body(vararg allowed: String): JsonObject {
        val body = if (bodyText.isBlank()) JsonObject() else JsonParser.parseString(bodyText).asJsonObject
        body.keySet().firstOrNull { it !in allowed }?.let { throw bad("Unknown field: $it") }
        return body
    }

    /** The limit/offset page of [all]; [make] builds it from (items, total, limit, offset). */
    private fun <T, P> Request.page(all: List<T>, make: (List<T>, Int, Int, Int) -> P): P {
        fun int(name: String, default: Int) =
            query[name]?.let { it.toIntOrNull() ?: throw bad("$name must be a number") } ?: default
        val limit = int("limit", 50).coerceIn(1, 200)
        val offset = int("offset", 0).coerceAtLeast(0)
        return make(all.drop(offset).take(limit), all.size, limit, offset)
    }

    /** Dispatches to the endpoint; `me` is resolved (or 401) only by the endpoints that use it. */
    private fun route(r: Request): Any {
        val me by lazy {
            val id = tokens[r.token] ?: throw Failure(401, "unauthorized", "Missing or invalid token")
            users.first { it.id == id }
        }
        val arg = r.path.getOrNull(1)
        return when ("${r.method} ${r.path.joinToString("/")}") {
            "GET app/version" -> appVersion.also {
                val platform = r.query["platform"]?.takeIf { p -> p.isNotBlank() } ?: it.platform
                if (platform != it.platform) throw notFound("No release for platform $platform")
            }
            "GET categories" -> categories
            "POST auth/register" -> register(r.body("display_name", "email", "password", "category_slug",
                "price_per_minute", "bio", "device_id", "platform"))
            "POST auth/login" -> login(r.body("identifier", "password", "device_id", "platform"))
            "POST auth/logout" -> me.let { tokens.remove(r.token); DeleteResponse(loggedOut = true) }
            "POST debug/log" -> me.let {
                val text = r.body("log").str("log") ?: throw bad("log is required")
                logs += text
                DebugLogResponse(stored = true, bytes = text.toByteArray(UTF_8).size)
            }
            "GET me" -> view(me)
            "PATCH me" -> updateMe(me, r.body("display_name", "bio", "avatar_url", "price_per_minute",
                "price_note", "category_id", "availability", "handle"))
            "GET me/qr" -> profileUrl(me).let { QrData(me.publicId, it, qrText = it, sipUri = sipUri(me)) }
            "GET directory" -> directory(me, r)
            "GET directory/$arg" -> me.let { item(userByPublicId(arg)) }
            "GET contacts" -> contacts.filter { it.ownerUserId == me.id }.map(::joined)
            "POST contacts" -> addContact(me, r.body("public_id", "display_name", "phone_e164", "email",
                "notes", "source", "is_favorite"))
            "PATCH contacts/$arg" -> updateContact(ownContact(me, arg), r.body("display_name", "phone_e164",
                "email", "notes", "is_favorite", "source"))
            "DELETE contacts/$arg" -> DeleteResponse(deleted = contacts.remove(ownContact(me, arg)))
            "GET sip/config" -> me.let { sipConfig }
            "POST devices/sip-credentials" -> provision(me, r.body("device_id", "device_name", "platform"))
            "DELETE devices/$arg" -> devices.remove(me.id to arg.orEmpty())
                ?.let { DeleteResponse(deleted = true) } ?: throw notFound("Device not found")
            "GET calls" -> calls(me, r)
            else -> throw notFound("No such endpoint: ${r.method} /api/v1/${r.path.joinToString("/")}")
        }
    }

    /** A body field by its explicit snake_case key and JSON type; JSON null or absent is null. */
    private fun JsonObject.field(key: String, type: String, ok: (JsonPrimitive) -> Boolean): JsonPrimitive? {
        val element = get(key)?.takeUnless { it.isJsonNull } ?: return null
        if (!element.isJsonPrimitive || !ok(element.asJsonPrimitive)) throw bad("$key must be a $type")
        return element.asJsonPrimitive
    }

    private fun JsonObject.str(key: String) = field(key, "string") { it.isString }?.asString
    private fun JsonObject.int(key: String) = field(key, "number") { it.isNumber }?.asInt
    private fun JsonObject.bool(key: String) = field(key, "boolean") { it.isBoolean }?.asBoolean

    /** A trimmed text that may be absent but, when given, must not be blank. */
    private fun JsonObject.text(key: String) =
        str(key)?.let { it.trim().ifEmpty { throw bad("$key must not be blank") } }

    private fun JsonObject.required(key: String) = text(key) ?: throw bad("$key is required")

    private fun JsonObject.price() = field("price_per_minute", "number") { it.isNumber }?.asDouble
        ?.also { if (it < 0) throw bad("price_per_minute must not be negative") }

    private fun now() = Instant.now().toString()
    private fun randomHex(bytes: Int) =
        ByteArray(bytes).also(random::nextBytes).joinToString("") { "%02x".format(it) }
    private fun profileUrl(u: User) = "https://cmpm.example/u/${u.publicId}"
    private fun sipUri(u: User) = "sip:${u.publicId}@${sipConfig.server}"

    /** The user as the API shows it (a User never holds the password). */
    private fun view(u: User) = categories.firstOrNull { it.id == u.categoryId }.let { c ->
        u.copy(categorySlug = c?.slug, categoryName = c?.name, profileUrl = profileUrl(u), sipUri = sipUri(u))
    }

    /** The directory entry: the public fields of [view], which DirectoryItem shares by name. */
    private fun item(u: User): DirectoryItem =
        gson.fromJson(gson.toJsonTree(view(u)), DirectoryItem::class.java).copy(userId = u.id)

    /**
     * A stored contact keeps the owner's name for it in contactDisplayName; display_name and the
     * joined fields come from the linked user, or for a manual contact from that name or the phone.
     */
    private fun joined(c: Contact): Contact {
        val u = users.firstOrNull { it.id == c.contactUserId }
            ?: return c.copy(displayName = c.contactDisplayName ?: c.phoneE164.orEmpty())
        return c.copy(
            contactPublicId = u.publicId, displayName = u.displayName, avatarUrl = u.avatarUrl,
            pricePerMinute = u.pricePerMinute, currency = u.currency, availability = u.availability,
        )
    }

    private fun userByPublicId(publicId: String?) =
        users.firstOrNull { it.publicId == publicId } ?: throw notFound("User not found")

    private fun ownContact(me: User, id: String?) =
        contacts.firstOrNull { it.id == id?.toLongOrNull() && it.ownerUserId == me.id }
            ?: throw notFound("Contact not found")

    private fun auth(u: User): AuthData {
        val token = randomHex(24)
        tokens[token] = u.id
        return AuthData(token = token, user = view(u), profileUrl = profileUrl(u))
    }

    private fun register(b: JsonObject): AuthData {
        val name = b.required("display_name")
        val email = b.required("email")
        val password = b.required("password")
        val category = b.str("category_slug")?.takeIf { it.isNotBlank() }?.let { slug ->
            categories.firstOrNull { it.slug == slug } ?: throw bad("Unknown category: $slug")
        }
        val price = b.price() ?: 0.0
        if (users.any { it.email.equals(email, ignoreCase = true) }) throw conflict("Email already registered")
        var publicId: String
        do publicId = randomHex(5) while (users.any { it.publicId == publicId })
        val now = now()
        val user = User(
            id = (users.maxOfOrNull { it.id } ?: 0L) + 1, publicId = publicId, displayName = name,
            email = email, bio = b.str("bio"), pricePerMinute = price, balance = 0.0, currency = "EUR",
            categoryId = category?.id, createdAt = now, updatedAt = now,
        )
        users += user
        passwords[user.id] = password
        return auth(user)
    }

    private fun login(b: JsonObject): AuthData {
        val identifier = b.required("identifier")
        val user = users.firstOrNull {
            it.email.equals(identifier, ignoreCase = true) || it.handle.equals(identifier, ignoreCase = true)
        }?.takeIf { passwords[it.id] == b.str("password") }
        return auth(user ?: throw Failure(401, "unauthorized", "Invalid email/handle or password"))
    }

    private fun updateMe(me: User, b: JsonObject): User {
        val handle = b.text("handle")
        if (handle != null && users.any { it.id != me.id && it.handle.equals(handle, ignoreCase = true) }) {
            throw conflict("Handle already taken")
        }
        val categoryId = b.int("category_id")
        if (categoryId != null && categories.none { it.id == categoryId }) {
            throw bad("Unknown category: $categoryId")
        }
        val updated = me.copy(
            displayName = b.text("display_name") ?: me.displayName,
            bio = b.str("bio") ?: me.bio,
            avatarUrl = b.str("avatar_url") ?: me.avatarUrl,
            pricePerMinute = b.price() ?: me.pricePerMinute,
            priceNote = b.str("price_note") ?: me.priceNote,
            categoryId = categoryId ?: me.categoryId,
            availability = b.text("availability") ?: me.availability,
            handle = handle ?: me.handle,
            updatedAt = now(),
        )
        users[users.indexOf(me)] = updated
        return view(updated)
    }

    private fun directory(me: User, r: Request): DirectoryPage {
        val q = r.query["q"]?.trim()?.takeIf { it.isNotEmpty() }
        val slug = r.query["category"]?.takeIf { it.isNotBlank() }
        val matches = users.map(::view).filter { u ->
            u.id != me.id && (slug == null || u.categorySlug == slug) && (q == null ||
                u.displayName.contains(q, ignoreCase = true) || u.handle.orEmpty().contains(q, ignoreCase = true))
        }
        return r.page(matches.map(::item), ::DirectoryPage)
    }

    private fun addContact(me: User, b: JsonObject): Contact {
        val name = b.text("display_name")
        val phone = b.text("phone_e164")
        val target = b.text("public_id")?.let(::userByPublicId)
        if (target == null && name == null && phone == null) {
            throw bad("A manual contact needs display_name or phone_e164")
        }
        val now = now()
        val contact = Contact(
            id = nextContactId++, ownerUserId = me.id, contactUserId = target?.id, contactDisplayName = name,
            phoneE164 = phone, email = b.str("email"), notes = b.str("notes"),
            source = b.str("source") ?: if (target != null) "directory" else "manual",
            isFavorite = b.bool("is_favorite") ?: false, createdAt = now, updatedAt = now,
        )
        contacts += contact
        return joined(contact)
    }

    private fun updateContact(old: Contact, b: JsonObject): Contact {
        val updated = old.copy(
            contactDisplayName = b.text("display_name") ?: old.contactDisplayName,
            phoneE164 = b.text("phone_e164") ?: old.phoneE164,
            email = b.str("email") ?: old.email,
            notes = b.str("notes") ?: old.notes,
            isFavorite = b.bool("is_favorite") ?: old.isFavorite,
            source = b.str("source") ?: old.source,
            updatedAt = now(),
        )
        contacts[contacts.indexOf(old)] = updated
        return joined(updated)
    }

    /** Makes or renews the caller's SIP account on this device; the SIP user is the publicId. */
    private fun provision(me: User, b: JsonObject): SipCredentials {
        val deviceId = b.required("device_id")
        val password = randomHex(12)
        devices[me.id to deviceId] = password
        return sipTemplate.copy(
            username = me.publicId, password = password, sipUri = sipUri(me), deviceId = deviceId,
        )
    }

    private fun calls(me: User, r: Request): CallsPage {
        val direction = r.query["direction"]?.takeIf { it.isNotBlank() }
        if (direction != null && direction !in listOf("incoming", "outgoing")) {
            throw bad("direction must be incoming or outgoing")
        }
        val mine = calls.filter { it.userId == me.id && (direction == null || it.direction == direction) }
            .sortedWith(compareByDescending<CallItem> { it.startedAt }.thenByDescending { it.callId })
        return r.page(mine, ::CallsPage)
    }

    companion object {
        /** A fresh parse of the classpath resource `/backend-seed.json`, so a test may edit it. */
        fun defaultSeed(): JsonObject {
            val stream = BackendStub::class.java.getResourceAsStream("/backend-seed.json")
                ?: error("/backend-seed.json is not on the classpath")
            return stream.reader(UTF_8).use { JsonParser.parseReader(it).asJsonObject }
        }
    }
}
