package com.melvino.app.stubs

import android.os.Looper
import com.melvino.app.MainActivity
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start on this machine, standing in for a phone: Robolectric hosts the app, the backend
 * stand-in runs on loopback, the keystore stand-in is installed and the app's base-URL setting
 * points at the backend; then MainActivity is launched as Android launches it, and what it shows
 * is printed. Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        BackendStub().use { backend ->
            System.setProperty("cmpm.api.baseUrl", backend.baseUrl)
            FakeAndroidKeyStore.install()
            val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            repeat(30) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(20)
            }
            println("MainActivity started against ${backend.baseUrl}: ${controller.get().viewModel.uiState.value}")
            controller.pause().stop().destroy()
        }
    }
}
