package com.melvino.app

import android.app.Application
import android.os.Looper
import com.google.gson.JsonObject
import com.melvino.app.data.ApiClient
import com.melvino.app.data.ApiService
import com.melvino.app.data.LoginRequest
import com.melvino.app.data.SipCredentialsRequest
import com.melvino.app.sip.PjsipSipManager
import com.melvino.app.sip.SipManager
import com.melvino.app.sip.SipManagerHolder
import com.melvino.app.sip.SipState
import com.melvino.app.stubs.BackendStub
import com.melvino.app.stubs.FakeAndroidKeyStore
import java.time.Duration
import java.util.concurrent.ExecutorService
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The app as Android starts it: the backend stand-in on loopback, the keystore stand-in, and
 * MainActivity launched by Robolectric. The shared SIP manager is left unregistered after each
 * test, since Robolectric keeps app statics between tests.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    protected lateinit var backend: BackendStub
    /**
     * Every launched activity is torn down after the test so no view model carries over.
     */
    private val activities = mutableListOf<ActivityController<MainActivity>>()
    /** SIP managers besides the app's, unregistered after each test. */
    protected val peers = mutableListOf<PjsipSipManager>()
    protected val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        // The empty edit starts each test from the default seed.
        useSeed {}
        FakeAndroidKeyStore.install()
    }

    @After
    fun stopAll() {
        activities.forEach { it.pause().stop().destroy() }
        // The shared manager is included because it survives into the next test; waiting for Idle
        // means that test starts unregistered.
        val managers = peers + SipManagerHolder.manager
        managers.forEach { it.unregister() }
        await("SIP idle") { managers.all { it.state.value == SipState.Idle } }
        backend.close()
    }

    /** Restarts the backend stand-in from the default seed as [edit] changes it. */
    protected fun useSeed(edit: JsonObject.() -> Unit) {
        // A second useSeed in a test replaces the running backend; the first call has none to
        // close.
        if (::backend.isInitialized) backend.close()
        backend = BackendStub(BackendStub.defaultSeed().apply(edit))
        // Set before any launch so the app under test talks to this backend.
        System.setProperty("cmpm.api.baseUrl", backend.baseUrl)
    }

    protected fun launch(): AppViewModel {
        // setup() runs create, start and resume, so onAppForeground has already run once.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activities += controller
        return controller.get().viewModel
    }

    protected fun signIn(identifier: String, password: String): AppViewModel {
        val vm = launch()
        vm.login(identifier, password)
        await("registered") { vm.uiState.value.sipState is SipState.Registered }
        // Registered can show before queued SIP work is done; draining leaves a quiet stack for
        // the test.
        drain(SipManagerHolder.manager)
        return vm
    }

    /** Another phone: a PjsipSipManager registered with the SIP credentials the backend gives [identifier]. */
    protected fun peer(identifier: String, password: String): PjsipSipManager {
        // Its own device name keeps the peer's SIP credentials apart from the app's.
        val device = "peer-$identifier"
        val manager = PjsipSipManager().also { peers += it }
        runBlocking {
            // The peer signs in through the API directly, as a separate client would, not through
            // the app.
            val api = api(api().login(LoginRequest(identifier, password, device)).data!!.token)
            manager.configure(api.sipConfig().data!!, api.sipCredentials(SipCredentialsRequest(device)).data!!)
        }
        manager.register()
        await("$identifier registered") { manager.state.value is SipState.Registered }
        drain(manager)
        return manager
    }

    /**
     * Waits until the SIP work queued so far has run, such as a second register() or the end of an
     * answer() whose call is already confirmed.
     */
    protected fun drain(manager: SipManager) {
        // An empty task submitted and awaited returns only after work queued before it, as long as
        // the executor runs one task at a time.
        val executor = PjsipSipManager::class.java.getDeclaredField("executor").apply { isAccessible = true }
        (executor.get(manager) as ExecutorService).submit {}.get()
    }

    /** The backend's API as another client signed in with [token] would call it. */
    protected fun api(token: String? = null): ApiService = Retrofit.Builder()
        .baseUrl(backend.baseUrl)
        .client(
            OkHttpClient.Builder().addInterceptor { chain ->
                val request = chain.request().newBuilder()
                // Without a token the request goes out unauthenticated, as login needs.
                token?.let { request.header("Authorization", "Bearer $it") }
                chain.proceed(request.build())
            }.build(),
        )
        .addConverterFactory(GsonConverterFactory.create(ApiClient.gson))
        .build()
        .create(ApiService::class.java)

    /** Runs the main looper, its clock included, until [done] holds; work on other threads gets real time. */
    protected fun await(what: String = "condition", done: () -> Boolean) {
        // At most 500 rounds: about 5 s of real sleep and 50 s of looper clock.
        repeat(500) {
            // Moves the main looper's clock, so delayed posts fire without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            // Real sleep lets work on other threads, such as SIP, move on.
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }
}
