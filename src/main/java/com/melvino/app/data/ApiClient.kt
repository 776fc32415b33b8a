package com.melvino.app.data

import com.melvino.app.BuildConfig
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellationException
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** Builds the Retrofit service. */
object ApiClient {

    /** snake_case <-> camelCase handled by Gson's field naming policy. */
    val gson: Gson = GsonBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .create()

    /**
     * Every service built here shares the given session through AuthInterceptor, so one
     * SessionStore should back all calls.
     */
    fun create(session: SessionStore): ApiService {
        val logging = HttpLoggingInterceptor().apply {
            level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BASIC
            else HttpLoggingInterceptor.Level.NONE
        }
        // AuthInterceptor is added before logging, so the logged request already carries whatever
        // headers it adds.
        val client = OkHttpClient.Builder()
            .addInterceptor(AuthInterceptor(session))
            .addInterceptor(logging)
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()

        return Retrofit.Builder()
            .baseUrl(System.getProperty("cmpm.api.baseUrl", "https://service.example/api/v1/"))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(ApiService::class.java)
    }

    /** Unwrap `{ok, data, error}`, converting HTTP errors to a typed failure. */
    suspend fun <T> safe(block: suspend () -> ApiEnvelope<T>): Result<T> = try {
        // A 2xx reply with ok true but null data still fails, so endpoints must always send data
        // on success.
        val env = block()
        if (env.ok && env.data != null) {
            Result.success(env.data)
        } else {
            // The fallback text only appears when the body gives no error message.
            Result.failure(ApiException(env.error?.message ?: "API error"))
        }
    } catch (e: HttpException) {
        // HTTP errors become ApiException, so callers see one failure type for both server-level
        // and envelope-level errors.
        Result.failure(ApiException(httpMessage(e)))
    } catch (e: CancellationException) {
        // Cancellation is rethrown, so cancelled work stops instead of going on with a failure.
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /** Pull `{error:{message}}` out of a failed response body when present. */
    private fun httpMessage(e: HttpException): String {
        // The error body can only be read once; a null body makes Gson return null and falls
        // through.
        val body = e.response()?.errorBody()?.string()
        val parsed = runCatching { gson.fromJson(body, ErrorEnvelope::class.java) }.getOrNull()
        // Order of preference: server message, then HTTP reason phrase (empty over HTTP/2), then
        // e.g. "HTTP 503".
        return parsed?.error?.message ?: e.message().ifEmpty { null } ?: "HTTP ${e.code()}"
    }
}
