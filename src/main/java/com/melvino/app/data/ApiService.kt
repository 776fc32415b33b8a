/*
 * Declares the backend endpoints as a Retrofit interface, which ApiClient.create turns into a
 * client using its OkHttp stack and snake_case Gson converter. Each method is a suspend call
 * returning an ApiEnvelope, so callers pass it through ApiClient.safe to get a Result instead of
 * checking ok and data themselves. Paths have no leading slash, so they resolve under the base
 * URL's path rather than replacing it.
 */
package com.melvino.app.data

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

// ----- Service -----
interface ApiService {

    /* ===== Version / debug ===== */
    @GET("app/version")
    suspend fun appVersion(@Query("platform") platform: String = "android"): ApiEnvelope<AppVersion>

    @POST("debug/log")
    suspend fun debugLog(@Body body: DebugLogRequest): ApiEnvelope<DebugLogResponse>

    /* ===== Auth ===== */
    @POST("auth/register")
    suspend fun register(@Body body: RegisterRequest): ApiEnvelope<AuthData>

    /**
     * The request body is serialized by the shared Gson, so Kotlin camelCase properties go out as
     * snake_case keys.
     */
    @POST("auth/login")
    suspend fun login(@Body body: LoginRequest): ApiEnvelope<AuthData>

    /**
     * Takes no body; the DeleteResponse type is shared by the calls that only acknowledge an
     * action.
     */
    @POST("auth/logout")
    suspend fun logout(): ApiEnvelope<DeleteResponse>

    /* ===== Me ===== */
    @GET("me")
    suspend fun me(): ApiEnvelope<User>

    @PATCH("me")
    suspend fun updateMe(@Body body: MeUpdate): ApiEnvelope<User>

    @GET("me/qr")
    suspend fun qr(): ApiEnvelope<QrData>

    /* ===== Devices ===== */
    @GET("devices")
    suspend fun devices(): ApiEnvelope<List<Device>>

    /**
     * Retrofit URL-encodes deviceId into the path segment.
     */
    @DELETE("devices/{deviceId}")
    suspend fun deleteDevice(@Path("deviceId") deviceId: String): ApiEnvelope<DeleteResponse>

    @POST("devices/sip-credentials")
    suspend fun sipCredentials(@Body body: SipCredentialsRequest): ApiEnvelope<SipCredentials>

    /* ===== Categories / directory ===== */
    @GET("categories")
    suspend fun categories(): ApiEnvelope<List<Category>>

    @GET("directory")
    suspend fun directory(
        @Query("q") q: String? = null,
        @Query("category") category: String? = null,
        @Query("limit") limit: Int = 50,
        @Query("offset") offset: Int = 0
    ): ApiEnvelope<DirectoryPage>

    /**
     * Directory entries are addressed by a string publicId, unlike contacts, which use a numeric
     * id.
     */
    @GET("directory/{publicId}")
    suspend fun directoryUser(@Path("publicId") publicId: String): ApiEnvelope<DirectoryItem>

    /* ===== Contacts ===== */
    @GET("contacts")
    suspend fun contacts(): ApiEnvelope<List<Contact>>

    @POST("contacts")
    suspend fun addContact(@Body body: ContactCreate): ApiEnvelope<Contact>

    /**
     * Gson skips null properties by default, so only the non-null fields of ContactUpdate reach
     * the PATCH body.
     */
    @PATCH("contacts/{id}")
    suspend fun updateContact(@Path("id") id: Long, @Body body: ContactUpdate): ApiEnvelope<Contact>

    @DELETE("contacts/{id}")
    suspend fun deleteContact(@Path("id") id: Long): ApiEnvelope<DeleteResponse>

    /* ===== SIP config / calls ===== */
    @GET("sip/config")
    suspend fun sipConfig(): ApiEnvelope<SipConfig>

    /**
     * A null direction is left out of the query, which lists calls without that filter; paging
     * works as in directory.
     */
    @GET("calls")
    suspend fun calls(
        @Query("direction") direction: String? = null,
        @Query("limit") limit: Int = 50,
        @Query("offset") offset: Int = 0
    ): ApiEnvelope<CallsPage>

    @POST("push-tokens")
    suspend fun pushToken(@Body body: PushTokenRequest): ApiEnvelope<DeleteResponse>
}
