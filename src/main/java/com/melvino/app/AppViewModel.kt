/*
 * Holds the app's screen state in a single UiState flow and turns user actions into calls on the
 * backend repository and the SIP manager. Most actions first change _uiState at once (loading
 * flags, pending ids, filters). They then launch a coroutine in viewModelScope that awaits a
 * Result from CmpmRepository and writes either the data or the error message back into the state.
 * A collector started in init mirrors SIP state into the UI, and SIP setup follows a fixed order:
 * fetch config, provision or restore credentials, configure, register. Call methods also steer the
 * Android audio route, and a debug path uploads the PJSIP log together with recent process exit
 * records.
 */
package com.melvino.app

import android.Manifest
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.util.Base64
import android.view.Surface
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.melvino.app.data.ApiClient
import com.melvino.app.data.CmpmRepository
import com.melvino.app.data.Contact
import com.melvino.app.data.MeUpdate
import com.melvino.app.data.SessionStore
import com.melvino.app.sip.SipForegroundService
import com.melvino.app.sip.SipManager
import com.melvino.app.sip.SipManagerHolder
import com.melvino.app.sip.SipState
import java.io.File
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    internal var resolvedPeerId: String? = null
    /**
     * The same SessionStore is passed to ApiClient.create and to the repository, and init and the
     * auth methods read the token back from it.
     */
    private val session = SessionStore(application)
    private val api = ApiClient.create(session)
    internal val repo = CmpmRepository(session, api)
    /**
     * Taken from SipManagerHolder rather than built here, so this view model works on the manager
     * the holder supplies.
     */
    internal val sip: SipManager = SipManagerHolder.manager

    /**
     * Seeded from the stored token, stored user and the current SIP state, so a saved session
     * shows as logged in before any network result arrives. It is internal, and init hands this
     * view model to SipStateCollector.
     */
    internal val _uiState = MutableStateFlow(
        UiState(
            token = session.token,
            user = session.user(),
            sipState = sip.state.value,
        )
    )
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    init {
        // Started before the SIP setup below, so each later SIP state change reaches uiState.
        viewModelScope.launch {
            sip.state.collect(SipStateCollector(this@AppViewModel))
        }
        // Categories and the update check do not depend on login and run on every start.
        loadCategories()
        checkForUpdate()
        // The log path is set before any configure or register call, and sendLogs later reads the
        // same file.
        sip.setLogFile(sipLogFile().absolutePath)
        if (session.token != null) {
            SipForegroundService.start(application)
            refreshAll()
            val sipState = sip.state.value
            // Any of these states is taken to mean SIP is already set up, so provisioning or
            // restoring again is skipped rather than redone over a live registration or call.
            val alreadyRegistered = sipState is SipState.Registered ||
                sipState is SipState.Configured ||
                sipState is SipState.Calling ||
                sipState is SipState.Incoming ||
                sipState is SipState.InCall
            if (!alreadyRegistered) {
                // Without saved credentials the full server provisioning with its wait runs;
                // otherwise the stored credentials are reused with no wait.
                if (session.savedSip() == null) {
                    provisionSip()
                } else {
                    restoreSip()
                }
            }
        }
    }

    fun register(
        displayName: String,
        email: String,
        password: String,
        categorySlug: String,
        pricePerMinute: Double,
        bio: String,
    ) {
        // The loading flag is set and the old error cleared synchronously, before the request
        // starts.
        _uiState.update { it.copy(authLoading = true, error = null) }
        viewModelScope.launch {
            repo.register(displayName, email, password, categorySlug, pricePerMinute, bio)
                .onSuccess { auth ->
                    _uiState.update { it.copy(authLoading = false, token = session.token, user = auth.user) }
                    SipForegroundService.start(getApplication())
                    provisionSip()
                    refreshAll()
                }
                .onFailure { e -> _uiState.update { it.copy(authLoading = false, error = e.message ?: "Registration failed") } }
        }
    }

    /**
     * Follows the same success path as register, differing only in the repository call and the
     * fallback error text.
     */
    fun login(identifier: String, password: String) {
        _uiState.update { it.copy(authLoading = true, error = null) }
        viewModelScope.launch {
            repo.login(identifier, password)
                .onSuccess { auth ->
                    _uiState.update { it.copy(authLoading = false, token = session.token, user = auth.user) }
                    SipForegroundService.start(getApplication())
                    provisionSip()
                    refreshAll()
                }
                .onFailure { e -> _uiState.update { it.copy(authLoading = false, error = e.message ?: "Login failed") } }
        }
    }

    fun logout() {
        viewModelScope.launch {
            // The steps run one after another in a single coroutine, and the result of repo.logout
            // is not checked, so local state is cleared either way.
            repo.logout()
            sip.unregister()
            // The call audio route is reset here, since the state below no longer shows the call.
            resetAndroidAudioRoute()
            SipForegroundService.stop(getApplication())
            // A fresh UiState replaces everything except categories, which are not tied to the
            // account.
            _uiState.update { UiState(categories = it.categories, sipState = SipState.Idle) }
        }
    }

    /**
     * Launches four independent coroutines, so their results land in any order; call history
     * reuses the filter last chosen.
     */
    fun refreshAll() {
        refreshProfile()
        refreshContacts()
        refreshCalls(_uiState.value.callFilter)
        refreshQr()
    }

    fun refreshProfile() {
        viewModelScope.launch {
            // refreshProfile and updateProfile share profileLoading, so overlapping requests can
            // clear each other's flag.
            _uiState.update { it.copy(profileLoading = true, error = null) }
            repo.me()
                .onSuccess { user -> _uiState.update { it.copy(profileLoading = false, user = user) } }
                .onFailure { e -> _uiState.update { it.copy(profileLoading = false, error = e.message ?: "Profile failed") } }
        }
    }

    fun updateProfile(update: MeUpdate) {
        viewModelScope.launch {
            _uiState.update { it.copy(profileLoading = true, error = null) }
            repo.updateMe(update)
                .onSuccess { user -> _uiState.update { it.copy(profileLoading = false, user = user) } }
                .onFailure { e -> _uiState.update { it.copy(profileLoading = false, error = e.message ?: "Update failed") } }
        }
    }

    fun refreshQr() {
        viewModelScope.launch {
            // Failure is ignored and the previous QR value stays in place.
            repo.qr().onSuccess { qr -> _uiState.update { it.copy(qr = qr) } }
        }
    }

    fun refreshContacts() {
        viewModelScope.launch {
            repo.contacts()
                .onSuccess { contacts -> _uiState.update { it.copy(contacts = contacts) } }
                .onFailure { e -> _uiState.update { it.copy(error = e.message ?: "Contacts failed") } }
        }
    }

    fun addContact(publicId: String?, displayName: String?, phone: String?) {
        viewModelScope.launch {
            repo.addContact(publicId, displayName, phone)
                .onSuccess { refreshContacts() }
                .onFailure { e -> _uiState.update { it.copy(error = e.message ?: "Could not add contact") } }
        }
    }

    fun deleteContact(contactId: Long) {
        viewModelScope.launch {
            repo.deleteContact(contactId)
                .onSuccess { refreshContacts() }
                .onFailure { e -> _uiState.update { it.copy(error = e.message ?: "Could not delete contact") } }
        }
    }

    fun toggleFavorite(contact: Contact) {
        viewModelScope.launch {
            // The new flag is the negation of the flag on the passed Contact object.
            repo.setFavorite(contact.id, !contact.isFavorite)
                .onSuccess { refreshContacts() }
                .onFailure { e -> _uiState.update { it.copy(error = e.message ?: "Could not update contact") } }
        }
    }

    fun refreshCalls(direction: String?) {
        // The filter is stored before the request, so refreshAll reuses it even when this fetch
        // fails. Only page.items is kept and no further pages are requested.
        _uiState.update { it.copy(callFilter = direction) }
        viewModelScope.launch {
            repo.calls(direction)
                .onSuccess { page -> _uiState.update { it.copy(calls = page.items) } }
                .onFailure { e -> _uiState.update { it.copy(error = e.message ?: "Calls failed") } }
        }
    }

    fun searchDirectory(query: String, category: String?) {
        // Query and category are remembered for the UI before the search result returns.
        _uiState.update { it.copy(searchQuery = query, searchCategory = category) }
        viewModelScope.launch {
            repo.directory(query, category)
                .onSuccess { page -> _uiState.update { it.copy(directory = page.items) } }
                .onFailure { e -> _uiState.update { it.copy(error = e.message ?: "Directory failed") } }
        }
    }

    fun loadCategories() {
        viewModelScope.launch {
            // Failure is ignored, so categories stay as before, empty on first start.
            repo.categories()
                .onSuccess { categories -> _uiState.update { it.copy(categories = categories) } }
        }
    }

    fun onAppForeground() {
        // Re-registers only when logged in and already Registered; idle, unconfigured and in-call
        // states are left alone.
        if (session.token != null && sip.state.value is SipState.Registered) {
            sip.register()
        }
    }

    fun provisionSip() {
        viewModelScope.launch {
            // Each step stops the coroutine at the first failure, sets the error, and leaves SIP
            // unconfigured.
            val sipConfig = repo.sipConfig()
            val cfgErr = sipConfig.exceptionOrNull()
            if (cfgErr != null) {
                setError(cfgErr.message ?: "SIP config failed")
                return@launch
            }
            val cfg = sipConfig.getOrThrow()
            _uiState.update { it.copy(sipConfig = cfg) }

            val provisioned = repo.provisionSip()
            val provErr = provisioned.exceptionOrNull()
            if (provErr != null) {
                setError(provErr.message ?: "SIP provisioning failed")
                return@launch
            }
            val creds = provisioned.getOrThrow()
            // This message is not cleared here; it stays until clearInfoMessage is called.
            _uiState.update { it.copy(infoMessage = "Applying SIP credentials…") }
            // The server delay is clamped to 0..60 and three seconds are added, so the wait is 3
            // to 63 seconds: a delay of 5 waits 8 s, 100 waits 63 s, and -4 waits 3 s.
            val waitSec = creds.provisioningDelaySeconds.coerceIn(0, 60) + 3
            if (waitSec > 0) delay(waitSec * 1000L)
            // Configure must come before register so registration uses the new config and
            // credentials.
            sip.configure(cfg, creds)
            sip.register()
        }
    }

    private fun restoreSip() {
        viewModelScope.launch {
            val sipConfig = repo.sipConfig()
            // Unlike provisionSip, a config failure here returns silently without setting an
            // error.
            val cfg = sipConfig.getOrNull() ?: return@launch
            _uiState.update { it.copy(sipConfig = cfg) }
            session.savedSip()?.let { creds ->
                sip.configure(cfg, creds)
                sip.register()
            }
        }
    }

    fun requestCall(publicId: String) {
        // Busy is judged from the mirrored sipState in uiState, not from sip.state directly.
        val hasOther = _uiState.value.sipState is SipState.Incoming ||
            _uiState.value.sipState is SipState.InCall ||
            _uiState.value.sipState is SipState.Calling
        if (hasOther) {
            setError("You are already in a call.")
            return
        }
        val selfId = _uiState.value.user?.publicId
        // The self check only applies when the own public id is known and not blank.
        if (!selfId.isNullOrBlank() && publicId == selfId) {
            setError("You cannot call yourself.")
            return
        }
        // Storing the id lets the UI ask for audio or video before startPendingCall places the
        // call.
        _uiState.update { it.copy(pendingCallPublicId = publicId) }
    }

    fun startPendingCall(video: Boolean) {
        val id = _uiState.value.pendingCallPublicId ?: return
        // The pending id is cleared before dialling, so the prompt closes even if call later fails
        // its checks.
        _uiState.update { it.copy(pendingCallPublicId = null) }
        call(id, video)
    }

    fun cancelPendingCall() {
        _uiState.update { it.copy(pendingCallPublicId = null) }
    }

    private fun call(publicId: String, video: Boolean) {
        viewModelScope.launch {
            // A snapshot taken at the start; the self check repeats because the user may have
            // changed since requestCall.
            val state = _uiState.value
            if (video && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                setError("Video calls require Android 9 or newer.")
                return@launch
            }
            if (video && !hasCameraPermission()) {
                setError("Camera permission is required for video calls.")
                return@launch
            }
            val currentSelf = state.user?.publicId
            if (!currentSelf.isNullOrBlank() && publicId == currentSelf) {
                setError("You cannot call yourself.")
                return@launch
            }
            // The rate comes from contacts first, then directory results, and is 0.0 for an
            // unknown callee, which skips the balance check.
            val price = state.contacts.firstOrNull { it.contactPublicId == publicId }?.pricePerMinute
                ?: state.directory.firstOrNull { it.publicId == publicId }?.pricePerMinute
                ?: 0.0
            // The profile is refetched for a current balance; on failure the cached user values
            // are used instead.
            val fresh = repo.me().getOrNull()
            if (fresh != null) {
                _uiState.update { it.copy(user = fresh) }
            }
            // With no fresh or cached balance it becomes 0.0, so any priced call is refused. The
            // 0.0001 slack absorbs rounding: price 1.50 with balance 1.49995 gives 1.50005, which
            // is not below 1.50, so the call goes ahead.
            val balance = fresh?.balance ?: state.user?.balance ?: 0.0
            val currency = fresh?.currency ?: state.user?.currency ?: "EUR"
            // The balance must cover at least one minute at the callee's rate.
            if (price > 0.0 && balance + 0.0001 < price) {
                setError("Insufficient balance: at least ${formatMoney(price, currency)} is needed for 1 minute.")
                return@launch
            }
            // sip.call returning false means the manager did not start the call.
            if (!sip.call(publicId, video)) setError("SIP is not ready yet. Wait for registration or re-provision.")
        }
    }

    private fun formatMoney(amount: Double, currency: String): String {
        // EUR gets the euro sign in front ("€12.50"); any other code follows the amount ("12.50
        // USD"). Locale.US keeps the decimal point a dot on every device.
        return if (currency.equals("EUR", ignoreCase = true)) {
            String.format(Locale.US, "\u20ac%.2f", amount)
        } else {
            String.format(Locale.US, "%.2f %s", amount, currency)
        }
    }

    fun answerCall(video: Boolean = false) {
        // A video answer needs Android 9+ and camera permission; otherwise the call is answered
        // audio only and the error names the missing condition.
        val answerVideo = video &&
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
            hasCameraPermission()
        if (video && !answerVideo) {
            setError(
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    "Video calls require Android 9 or newer. Answering audio only."
                } else {
                    "Camera permission is required for video calls. Answering audio only."
                },
            )
        }
        // cameraOn follows the mode actually answered, not the one requested.
        _uiState.update { it.copy(cameraOn = answerVideo) }
        sip.answer(answerVideo)
    }

    private fun hasCameraPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            getApplication(),
            Manifest.permission.CAMERA,
        ) == PackageManager.PERMISSION_GRANTED
    }

    fun declineCall() {
        sip.decline()
    }

    fun toggleCamera() {
        // The flag flips from uiState, which is updated before the SIP manager is told.
        val next = !_uiState.value.cameraOn
        _uiState.update { it.copy(cameraOn = next) }
        sip.setVideoEnabled(next)
    }

    fun setRemoteVideoSurface(surface: Surface?) {
        sip.setRemoteVideoSurface(surface)
    }

    fun setLocalVideoSurface(surface: Surface?) {
        sip.setLocalVideoSurface(surface)
    }

    fun toggleSpeaker() {
        val next = !_uiState.value.speakerOn
        _uiState.update { it.copy(speakerOn = next) }
        // Speaker is set both inside the SIP manager and on the Android audio route.
        sip.setSpeaker(next)
        applyAndroidAudioRoute(next)
    }

    private fun androidAudioManager(): AudioManager =
        getApplication<Application>().getSystemService(Context.AUDIO_SERVICE) as AudioManager

    internal fun applyAndroidAudioRoute(speaker: Boolean) {
        val am = androidAudioManager()
        // Communication mode is set before choosing a device, on both API paths.
        am.mode = AudioManager.MODE_IN_COMMUNICATION
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val desiredType = if (speaker) AudioDeviceInfo.TYPE_BUILTIN_SPEAKER else AudioDeviceInfo.TYPE_BUILTIN_EARPIECE
            // On Android 12+ the device is picked by type from the available communication
            // devices; if none matches, the route stays as it was.
            am.availableCommunicationDevices.firstOrNull { it.type == desiredType }?.let { device ->
                am.setCommunicationDevice(device)
            }
        } else {
            @Suppress("DEPRECATION")
            am.isSpeakerphoneOn = speaker
        }
    }

    internal fun resetAndroidAudioRoute() {
        val am = androidAudioManager()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Reverses applyAndroidAudioRoute: the device or speaker flag is cleared first, then
            // the mode returns to normal.
            am.clearCommunicationDevice()
        } else {
            @Suppress("DEPRECATION")
            am.isSpeakerphoneOn = false
        }
        am.mode = AudioManager.MODE_NORMAL
    }

    fun hangup() {
        sip.hangup()
    }

    fun checkForUpdate(manual: Boolean = false) {
        viewModelScope.launch {
            repo.appVersion()
                .onSuccess { latest ->
                    val newer = latest.versionCode > BuildConfig.VERSION_CODE
                    if (newer) {
                        val required = latest.minSupportedVersionCode > BuildConfig.VERSION_CODE
                        _uiState.update {
                            it.copy(
                                latestVersion = latest,
                                updateRequired = required,
                            )
                        }
                    } else if (manual) {
                        _uiState.update { it.copy(infoMessage = "You are up to date (v${BuildConfig.VERSION_NAME})") }
                    }
                }
                .onFailure { e ->
                    if (manual) setError(e.message ?: "Update check failed")
                }
        }
    }

    fun dismissUpdate() {
        // A required update cannot be dismissed; latestVersion stays set so the prompt remains.
        if (!_uiState.value.updateRequired) {
            _uiState.update { it.copy(latestVersion = null) }
        }
    }

    fun clearInfoMessage() {
        _uiState.update { it.copy(infoMessage = null) }
    }

    fun clearError() {
        _uiState.update { it.copy(error = null) }
    }

    fun sendLogs() {
        viewModelScope.launch {
            val logFile = sipLogFile()
            // Without an existing log file nothing is sent.
            if (!logFile.exists()) {
                setError("No PJSIP log yet. Make a call first.")
                return@launch
            }
            val logText = runCatching {
                logFile.readText().let { text ->
                    if (text.length > 300_000) text.takeLast(300_000) else text
                }
            }.getOrElse { error ->
                setError("Could not read log: ${error.message}")
                return@launch
            }
            // A plain-text header with app, Android and device details comes first, then any exit
            // records, then the log.
            val payload = buildString {
                appendLine("CMPM debug log")
                appendLine("app=${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})")
                appendLine("android=${Build.VERSION.RELEASE} (${Build.VERSION.SDK_INT})")
                appendLine("device=${Build.MANUFACTURER} ${Build.MODEL}")
                appendLine("time=${java.util.Date()}")
                appendLine()
                append(readExitInfo())
                appendLine()
                appendLine()
                appendLine("===== PJSIP log =====")
                append(logText)
            }
            repo.sendDebugLog(payload)
                .onSuccess { _uiState.update { it.copy(infoMessage = "Logs sent to server.") } }
                .onFailure { e -> setError(e.message ?: "Send logs failed") }
        }
    }

    /**
     * Collects up to two recent crash, native crash and ANR exit records for this app,
     * including their traces. Returns an empty string before Android 11 or on failure.
     */
    private fun readExitInfo(): String {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return ""
        return runCatching {
            val context = getApplication<Application>()
            val activityManager =
                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // pid 0 asks for records of any process of this package, limited to 10; the filter
            // then keeps the first two matching ones.
            val reasons = activityManager.getHistoricalProcessExitReasons(context.packageName, 0, 10)
            val out = StringBuilder()
            reasons
                .filter {
                    it.reason == android.app.ApplicationExitInfo.REASON_CRASH_NATIVE ||
                        it.reason == android.app.ApplicationExitInfo.REASON_CRASH ||
                        it.reason == android.app.ApplicationExitInfo.REASON_ANR
                }
                .take(2)
                .forEach { info ->
                    out.appendLine("===== process exit =====")
                    out.appendLine("reason=${info.reason} timestamp=${info.timestamp}")
                    out.appendLine("description=${info.description}")
                    // The trace is read fully into memory and encoded without line breaks so it
                    // fits on one payload line.
                    val bytes = info.traceInputStream?.use { it.readBytes() }
                    if (bytes != null && bytes.isNotEmpty()) {
                        out.appendLine("trace_bytes=${bytes.size}")
                        out.appendLine("trace_base64=${Base64.encodeToString(bytes, Base64.NO_WRAP)}")
                    }
                    out.appendLine()
                }
            out.toString()
        }.getOrDefault("")
    }

    private fun sipLogFile(): File {
        // Falls back to internal storage when external app storage is unavailable, so init and
        // sendLogs resolve the same file.
        val base = getApplication<Application>().getExternalFilesDir(null)
            ?: getApplication<Application>().filesDir
        return File(base, "pjsip.log")
    }

    private fun setError(message: String) {
        // Only sets the message; it is cleared by clearError or by actions that reset error before
        // starting.
        _uiState.update { it.copy(error = message) }
    }
}
