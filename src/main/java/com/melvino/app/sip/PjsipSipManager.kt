/*
 * Wraps the pjsua2 SIP stack behind SipManager and publishes progress as SipState values through a
 * StateFlow. Public methods mostly queue work on one daemon thread, so library calls from callers
 * run one at a time in submission order, while library callbacks in CmpmAccount and CmpmCall write
 * the same state and the shared fields currentCall and account. configure must come first: it
 * builds the endpoint with a TLS transport, codec choices and an account that registers on
 * creation, and call() refuses to dial until config and account exist. Video surfaces may arrive
 * on the main thread, which is registered with the library lazily before use.
 */
package com.melvino.app.sip

import android.os.Handler
import android.os.Looper
import android.view.Surface
import com.melvino.app.data.SipConfig
import com.melvino.app.data.SipCredentials
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.pjsip.pjsua2.Account
import org.pjsip.pjsua2.AccountConfig
import org.pjsip.pjsua2.AuthCredInfo
import org.pjsip.pjsua2.Call
import org.pjsip.pjsua2.CallOpParam
import org.pjsip.pjsua2.CallVidSetStreamParam
import org.pjsip.pjsua2.CodecFmtp
import org.pjsip.pjsua2.CodecFmtpVector
import org.pjsip.pjsua2.Endpoint
import org.pjsip.pjsua2.EpConfig
import org.pjsip.pjsua2.OnCallMediaStateParam
import org.pjsip.pjsua2.OnCallStateParam
import org.pjsip.pjsua2.OnIncomingCallParam
import org.pjsip.pjsua2.OnRegStateParam
import org.pjsip.pjsua2.TransportConfig
import org.pjsip.pjsua2.VideoPreview
import org.pjsip.pjsua2.VideoPreviewOpParam
import org.pjsip.pjsua2.VideoWindow
import org.pjsip.pjsua2.pjmedia_aud_dev_route
import org.pjsip.pjsua2.pjmedia_dir
import org.pjsip.pjsua2.pjmedia_orient
import org.pjsip.pjsua2.pjmedia_srtp_use
import org.pjsip.pjsua2.pjmedia_type
import org.pjsip.pjsua2.pjmedia_vid_stream_rc_method
import org.pjsip.pjsua2.pjsip_inv_state
import org.pjsip.pjsua2.pjsip_ssl_method
import org.pjsip.pjsua2.pjsip_transport_type_e
import org.pjsip.pjsua2.pjsua_call_media_status
import org.pjsip.pjsua2.pjsua_call_vid_strm_op

class PjsipSipManager : SipManager {
    /**
     * Written from the executor thread and from library callback threads; outside code only sees
     * the read-only state below.
     */
    private val _state = MutableStateFlow<SipState>(SipState.Idle)
    override val state: StateFlow<SipState> = _state

    /**
     * A single worker means queued tasks never overlap, so a configure queued before register has
     * created the account by the time register runs.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "cmpm-pjsip").apply { isDaemon = true }
    }

    @Volatile private var endpoint: Endpoint? = null
    /**
     * Reset to false whenever a new endpoint is created, so the main thread is registered again
     * with that endpoint.
     */
    @Volatile private var uiThreadRegistered: Boolean = false
    @Volatile private var account: CmpmAccount? = null
    @Volatile private var currentCall: CmpmCall? = null
    @Volatile private var remoteVideoWindow: VideoWindow? = null
    @Volatile private var localPreview: VideoPreview? = null
    /**
     * config and credentials are stored before the task is queued, so call() can check config
     * right away and state messages can use them.
     */
    @Volatile private var config: SipConfig? = null
    @Volatile private var credentials: SipCredentials? = null
    @Volatile private var logFile: String? = null
    /**
     * Both handlers get ensureUiThreadRegistered as their callback, so the main thread is
     * registered before they work with surfaces.
     */
    private val remoteVideoHandler = VideoSurfaceHandler { ensureUiThreadRegistered() }
    private val localVideoHandler = VideoSurfaceHandler { ensureUiThreadRegistered() }
    /**
     * The user's camera choice; resetVideo, cleanup and makeCall set it back to true, so each new
     * call starts with the camera on.
     */
    @Volatile private var cameraEnabled = true

    /**
     * The first call creates the endpoint and account; later calls keep the endpoint and replace
     * the account, which hangs up any current call. Any failure becomes SipState.Error.
     */
    override fun configure(config: SipConfig, credentials: SipCredentials) {
        this.config = config
        this.credentials = credentials
        executor.execute {
            try {
                if (endpoint == null) {
                    createEndpoint(config, credentials)
                } else {
                    recreateAccount(config, credentials)
                }
            } catch (t: Throwable) {
                _state.value = SipState.Error(t.message ?: "PJSIP init failed")
            }
        }
    }

    /**
     * Only createEndpoint reads this, so it must be set before the first configure to have any
     * effect.
     */
    override fun setLogFile(path: String?) {
        logFile = path
    }

    /**
     * Does nothing if no account exists yet; the outcome of the registration arrives later through
     * onRegState.
     */
    override fun register() {
        executor.execute {
            try {
                account?.setRegistration(true)
            } catch (t: Throwable) {
                _state.value = SipState.Error(t.message ?: "SIP registration failed")
            }
        }
    }

    /**
     * Hangs up, deletes the call and shuts down the account but keeps the endpoint, so the next
     * configure takes the recreateAccount path.
     */
    override fun unregister() {
        executor.execute {
            cleanup()
            _state.value = SipState.Idle
        }
    }

    /**
     * A return of true only means the call was queued; makeCall checks account again on the
     * worker, and failures appear later as SipState.Error.
     */
    override fun call(publicId: String, video: Boolean): Boolean {
        val cfg = config ?: return false
        if (account == null) return false
        executor.execute {
            try {
                makeCall(cfg, publicId, video)
            } catch (t: Throwable) {
                _state.value = SipState.Error(t.message ?: "Call failed")
            }
        }
        return true
    }

    /**
     * videoCount 1 or 0 in the 200 OK accepts or refuses video. InCall is set at once, and the
     * CONFIRMED callback later replaces it with the video state actually negotiated.
     */
    override fun answer(video: Boolean) {
        executor.execute {
            try {
                val call = currentCall ?: return@execute
                val prm = CallOpParam(true).apply {
                    statusCode = 200
                    reason = "OK"
                    opt.videoCount = if (video) 1L else 0L
                    opt.textCount = 0L
                }
                call.videoRequested = video
                call.answer(prm)
                _state.value = SipState.InCall(peerOf(call), incoming = call.incoming, video = video)
            } catch (t: Throwable) {
                _state.value = SipState.Error(t.message ?: "Could not answer call")
            }
        }
    }

    /**
     * Rejects the current call with 603, clears currentCall and resets video, then sets Registered
     * or Idle here directly. Every error is swallowed, so a failed decline leaves state unchanged.
     */
    override fun decline() {
        executor.execute {
            try {
                val call = currentCall ?: return@execute
                val prm = CallOpParam(true).apply {
                    statusCode = 603
                    reason = "Decline"
                }
                call.hangup(prm)
                currentCall = null
                try {
                    call.delete()
                } catch (_: Throwable) {
                }
                resetVideo()
                val username = credentials?.username
                _state.value = if (account != null && username != null) {
                    SipState.Registered(username)
                } else {
                    SipState.Idle
                }
            } catch (_: Throwable) {
            }
        }
    }

    /**
     * Routes playback to the loudspeaker or the earpiece; does nothing without an endpoint, and
     * errors are ignored.
     */
    override fun setSpeaker(on: Boolean) {
        executor.execute {
            try {
                endpoint?.audDevManager()?.setOutputRoute(
                    if (on) {
                        pjmedia_aud_dev_route.PJMEDIA_AUD_DEV_ROUTE_LOUDSPEAKER
                    } else {
                        pjmedia_aud_dev_route.PJMEDIA_AUD_DEV_ROUTE_EARPIECE
                    },
                )
            } catch (_: Throwable) {
            }
        }
    }

    /**
     * Turning video on restarts transmit when the call already has a video media and otherwise
     * adds a new video stream. The flags are set first so a surface that arrives later can still
     * start the preview.
     */
    override fun setVideoEnabled(on: Boolean) {
        executor.execute {
            try {
                val call = currentCall ?: return@execute
                val streamParam = CallVidSetStreamParam()
                if (on) {
                    val hasVideo = hasVideoStream(call)
                    cameraEnabled = true
                    videoEncodingActive = true
                    if (hasVideo) {
                        call.vidSetStream(pjsua_call_vid_strm_op.PJSUA_CALL_VID_STRM_START_TRANSMIT, streamParam)
                    } else {
                        call.vidSetStream(pjsua_call_vid_strm_op.PJSUA_CALL_VID_STRM_ADD, streamParam)
                    }
                    startLocalPreview()
                } else {
                    cameraEnabled = false
                    videoEncodingActive = false
                    // stopLocalPreview below also clears videoEncodingActive.
                    call.vidSetStream(pjsua_call_vid_strm_op.PJSUA_CALL_VID_STRM_STOP_TRANSMIT, streamParam)
                    stopLocalPreview()
                }
            } catch (t: Throwable) {
                _state.value = SipState.Error(t.message ?: "Could not change video")
            }
        }
    }

    /**
     * Runs on the caller's thread, not the worker; when that is the main thread it is registered
     * with the library first.
     */
    override fun setRemoteVideoSurface(surface: Surface?) {
        ensureUiThreadRegistered()
        remoteVideoHandler.setSurface(surface)
    }

    override fun setLocalVideoSurface(surface: Surface?) {
        ensureUiThreadRegistered()
        localVideoHandler.setSurface(surface)
        // Shares its lock with the @Synchronized preview methods, so the flag check and the start
        // cannot interleave with stopLocalPreview.
        synchronized(this) {
            if (surface != null && cameraEnabled && videoEncodingActive) {
                startLocalPreview()
            }
        }
    }

    /**
     * Acts only on the main thread, at most once per endpoint, and only after the endpoint exists.
     * A failed registration leaves the flag false, so the next call tries again.
     */
    private fun ensureUiThreadRegistered() {
        if (Looper.myLooper() != Looper.getMainLooper()) return
        if (uiThreadRegistered) return
        val ep = endpoint ?: return
        try {
            ep.libRegisterThread("cmpm-ui")
            uiThreadRegistered = true
        } catch (_: Throwable) {
        }
    }

    override fun hangup() {
        executor.execute {
            try {
                currentCall?.hangup(CallOpParam(true))
            } catch (_: Throwable) {
            }
        }
    }

    /**
     * Runs libCreate, libInit, the TLS transport and libStart in that order; the endpoint is
     * published only after start succeeds, so other methods see null until then. Each later tweak
     * has its own try, so an unsupported setting does not stop the setup.
     */
    private fun createEndpoint(config: SipConfig, credentials: SipCredentials) {
        uiThreadRegistered = false
        val ep = Endpoint()
        val epConf = EpConfig().apply {
            logConfig.level = 4
            logConfig.consoleLevel = 4
            val path = logFile
            if (path != null) {
                logConfig.filename = path
                // open the log file in append mode
                logConfig.fileFlags = 4360L
            }
        }
        try {
            ep.libCreate()
            ep.libInit(epConf)

            val tcfg = TransportConfig().apply {
                // Port 0 lets the system choose the local port. TLS is fixed to version 1.2 and
                // the server certificate is verified.
                port = 0
                tlsConfig.method = pjsip_ssl_method.PJSIP_TLSV1_2_METHOD
                tlsConfig.verifyServer = true
            }
            ep.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_TLS, tcfg)
            ep.libStart()
        } catch (t: Throwable) {
            // A failed start destroys the library, so the next configure can create it again.
            ep.delete()
            throw t
        }
        try {
            // Rotates captured video by 270 degrees; failure keeps the default orientation.
            ep.vidDevManager().setCaptureOrient(
                -1,
                pjmedia_orient.PJMEDIA_ORIENT_ROTATE_270DEG,
                true,
            )
        } catch (_: Throwable) {
        }
        try {
            // Priority 0 disables every audio codec, then G722 is re-enabled at 255, so G722 is
            // the only audio codec offered. Video is limited to H264 the same way below.
            ep.codecSetPriority("*", 0.toShort())
        } catch (_: Throwable) {
        }
        try {
            ep.codecSetPriority("G722", 255.toShort())
        } catch (_: Throwable) {
        }
        try {
            ep.videoCodecSetPriority("*", 0.toShort())
        } catch (_: Throwable) {
        }
        try {
            ep.videoCodecSetPriority("H264", 255.toShort())
        } catch (_: Throwable) {
        }
        configureVideoCodec(ep)

        // This runs on the worker thread, where ensureUiThreadRegistered returns at once, so
        // main-thread registration is posted to the main looper instead.
        endpoint = ep
        Handler(Looper.getMainLooper()).post { ensureUiThreadRegistered() }
        startAccount(buildAccountConfig(config, credentials))
    }

    /**
     * Hangs up and deletes any current call, resets video and shuts down the old account before
     * creating the new one. Each step has its own try, so one failure does not stop the rest.
     */
    private fun recreateAccount(config: SipConfig, credentials: SipCredentials) {
        val call = currentCall
        try {
            call?.hangup(CallOpParam(true))
        } catch (_: Throwable) {
        }
        currentCall = null
        try {
            call?.delete()
        } catch (_: Throwable) {
        }
        resetVideo()
        try {
            account?.shutdown()
        } catch (_: Throwable) {
        }
        account = null
        startAccount(buildAccountConfig(config, credentials))
    }

    /**
     * account is set before create, so the callbacks that create may cause already find it. The
     * Configured label is server and port joined, e.g. server "pbx" and port 5061 give "pbx:5061".
     */
    private fun startAccount(accCfg: AccountConfig) {
        val acc = CmpmAccount()
        account = acc
        _state.value = SipState.Configured("${config?.server}:${config?.port}", credentials?.username)
        acc.create(accCfg, true)
    }

    /**
     * registerOnAdd means creating the account starts registration, so configure alone registers.
     * Registration expires after 120 s; failures retry every 10 s, the first after 2 s. SRTP is
     * mandatory, so calls whose media cannot use SRTP fail. ICE is off.
     */
    private fun buildAccountConfig(config: SipConfig, credentials: SipCredentials): AccountConfig {
        return AccountConfig().apply {
            idUri = "sip:${credentials.username}@${config.server}"
            regConfig.registrarUri = "sip:${config.server}:${config.port};transport=tls"
            regConfig.registerOnAdd = true
            regConfig.timeoutSec = 120
            regConfig.retryIntervalSec = 10
            regConfig.firstRetryIntervalSec = 2
            sipConfig.authCreds.add(AuthCredInfo("Digest", config.realm, credentials.username, 0, credentials.password))
            mediaConfig.srtpUse = pjmedia_srtp_use.PJMEDIA_SRTP_MANDATORY
            mediaConfig.srtpSecureSignaling = 0
            natConfig.iceEnabled = false
            videoConfig.autoShowIncoming = true
            videoConfig.autoTransmitOutgoing = true
            videoConfig.defaultCaptureDevice = -1
            // Caps video rate control at 2,000,000 bit/s.
            videoConfig.rateControlBandwidth = 2_000_000
            videoConfig.rateControlMethod = pjmedia_vid_stream_rc_method.PJMEDIA_VID_STREAM_RC_SIMPLE_BLOCKING
        }
    }

    /**
     * Takes the first enumerated codec whose id starts with "H264"; if there is none, or any step
     * fails before setVideoCodecParam, the library defaults stay.
     */
    private fun configureVideoCodec(ep: Endpoint) {
        try {
            val list = ep.videoCodecEnum2()
            var h264Id: String? = null
            for (i in 0 until list.size().toInt()) {
                val id = list.get(i).codecId
                if (id != null && id.startsWith("H264")) {
                    h264Id = id
                    break
                }
            }
            if (h264Id == null) return
            val codecParam = ep.getVideoCodecParam(h264Id)
            codecParam.encFmt.apply {
                // Portrait 1080x1920 at 15 fps, about 1.8 Mbit/s on average and at most 2.5
                // Mbit/s; decoding allows 30 fps.
                width = 1080
                height = 1920
                fpsNum = 15
                fpsDenum = 1
                avgBps = 1_800_000
                maxBps = 2_500_000
            }
            codecParam.decFmt.apply {
                width = 1080
                height = 1920
                fpsNum = 30
                fpsDenum = 1
            }
            val fmtp = CodecFmtpVector()
            fmtp.add(CodecFmtp().apply { name = "profile-level-id"; `val` = "42e02a" })
            fmtp.add(CodecFmtp().apply { name = "packetization-mode"; `val` = "1" })
            // The same fmtp list serves both encoder and decoder.
            codecParam.encFmtp = fmtp
            codecParam.decFmtp = fmtp
            ep.setVideoCodecParam(h264Id, codecParam)
        } catch (_: Throwable) {
        }
    }

    /**
     * currentCall is set before makeCall so its callbacks find this call. For example, publicId
     * "1001", server "pbx" and port 5061 dial "sip:1001@pbx:5061;transport=tls". Later CALLING
     * callbacks replace the dialed id with the peer taken from the remote URI.
     */
    private fun makeCall(config: SipConfig, publicId: String, video: Boolean) {
        val acc = account ?: return
        val call = CmpmCall(acc)
        call.videoRequested = video
        currentCall = call
        cameraEnabled = true
        _state.value = SipState.Calling(publicId, video)
        val uri = "sip:$publicId@${config.server}:${config.port};transport=tls"
        val prm = CallOpParam(true).apply {
            opt.videoCount = if (video) 1L else 0L
            opt.textCount = 0L
        }
        call.makeCall(uri, prm)
    }

    /**
     * Does the same video reset as resetVideo, then ends and deletes the call and shuts down the
     * account; the endpoint is kept.
     */
    private fun cleanup() {
        stopLocalPreview()
        remoteVideoHandler.reset()
        localVideoHandler.reset()
        remoteVideoWindow = null
        cameraEnabled = true
        val call = currentCall
        call?.let {
            try {
                it.hangup(CallOpParam(true))
            } catch (_: Throwable) {
            }
        }
        currentCall = null
        try {
            call?.delete()
        } catch (_: Throwable) {
        }
        try {
            account?.shutdown()
        } catch (_: Throwable) {
        }
        account = null
    }

    /**
     * stopLocalPreview also clears videoEncodingActive, so no preview restarts until media state
     * or setVideoEnabled turns it back on.
     */
    private fun resetVideo() {
        stopLocalPreview()
        remoteVideoHandler.reset()
        localVideoHandler.reset()
        remoteVideoWindow = null
        cameraEnabled = true
    }

    /**
     * Returns the user part of the remote URI: "\"Desk\" <sip:1001@pbx>" gives "1001". A missing
     * or blank result, or any error, gives "unknown".
     */
    private fun peerOf(call: Call): String {
        return try {
            val uri = call.info.remoteUri ?: return "unknown"
            uri.substringAfter("sip:").substringBefore("@").ifBlank { "unknown" }
        } catch (_: Throwable) {
            "unknown"
        }
    }

    /**
     * True while local video is being sent and the camera is enabled. onCallMediaState and
     * setVideoEnabled set it, stopLocalPreview clears it, and setLocalVideoSurface checks it.
     */
    @Volatile private var videoEncodingActive = false

    /**
     * Counts a video media whatever its status; on error it returns false, which makes
     * setVideoEnabled add a new stream.
     */
    private fun hasVideoStream(call: Call): Boolean {
        return try {
            val media = call.info.media
            var foundVideo = false
            for (i in 0 until media.size().toInt()) {
                if (media.get(i).type == pjmedia_type.PJMEDIA_TYPE_VIDEO) {
                    foundVideo = true
                    break
                }
            }
            foundVideo
        } catch (_: Throwable) {
            false
        }
    }

    /**
     * Unlike hasVideoStream, only an ACTIVE video media counts; used when the call is confirmed.
     */
    private fun hasActiveVideo(call: Call): Boolean {
        return try {
            val media = call.info.media
            var found = false
            for (i in 0 until media.size().toInt()) {
                val cmi = media.get(i)
                if (cmi.type == pjmedia_type.PJMEDIA_TYPE_VIDEO &&
                    cmi.status == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
                ) {
                    found = true
                    break
                }
            }
            found
        } catch (_: Throwable) {
            false
        }
    }

    /**
     * Does nothing if a preview already runs or there is no local surface. A failed start leaves
     * localPreview null, so a later call retries.
     */
    @Synchronized
    private fun startLocalPreview() {
        if (localPreview != null) return
        if (!localVideoHandler.hasSurface()) return
        try {
            val preview = VideoPreview(-1)
            preview.start(VideoPreviewOpParam())
            localPreview = preview
            localVideoHandler.setVideoWindow(preview.videoWindow)
        } catch (_: Throwable) {
        }
    }

    /**
     * The reference is cleared before stop, so even if stop throws, the next start creates a fresh
     * preview.
     */
    @Synchronized
    private fun stopLocalPreview() {
        videoEncodingActive = false
        val preview = localPreview
        localPreview = null
        try {
            preview?.stop()
        } catch (_: Throwable) {
        }
        localVideoHandler.setVideoWindow(null)
    }

    /**
     * Inner class so the library's callbacks can write the manager's state and fields.
     */
    private inner class CmpmAccount : Account() {
        override fun onRegState(prm: OnRegStateParam) {
            try {
                val info = info
                val status = info.regStatus
                // 200 gives Registered; a 403 gives e.g. "SIP registration failed: Forbidden
                // (403)". Codes from 201 to 399 leave the state unchanged.
                if (status == 200) {
                    _state.value = SipState.Registered(credentials?.username ?: "unknown")
                } else if (status >= 400) {
                    _state.value = SipState.Error("SIP registration failed: ${info.regStatusText} ($status)")
                }
            } catch (t: Throwable) {
                _state.value = SipState.Error(t.message ?: "SIP registration error")
            }
        }

        override fun onIncomingCall(prm: OnIncomingCallParam) {
            try {
                val call = CmpmCall(this, prm.callId)
                call.incoming = true
                // videoOffered is true when the remote offer carries at least one video stream.
                call.videoOffered = try {
                    call.info.remVideoCount > 0
                } catch (_: Throwable) {
                    false
                }
                // A second incoming call is refused as busy, so the call already in progress or
                // ringing stays current.
                if (currentCall != null) {
                    call.hangup(CallOpParam(true).apply { statusCode = 486; reason = "Busy Here" })
                    return
                }
                currentCall = call
                _state.value = SipState.Incoming(peerOf(call), call.videoOffered)
            } catch (t: Throwable) {
                _state.value = SipState.Error(t.message ?: "Incoming call error")
            }
        }
    }

    /**
     * incoming and videoOffered describe a received call; videoRequested is what was asked for
     * when dialing or answering.
     */
    private inner class CmpmCall : Call {
        var incoming = false
        var videoOffered = false
        var videoRequested = false

        constructor(acc: Account) : super(acc)
        constructor(acc: Account, callId: Int) : super(acc, callId)

        override fun onCallState(prm: OnCallStateParam) {
            try {
                val info = info
                val peer = peerOf(this)
                // States not listed here, such as CONNECTING, leave the published state unchanged.
                when (info.state) {
                    pjsip_inv_state.PJSIP_INV_STATE_CALLING -> _state.value = SipState.Calling(peer, videoRequested)
                    pjsip_inv_state.PJSIP_INV_STATE_INCOMING -> _state.value = SipState.Incoming(peer, videoOffered)
                    // EARLY means ringing, so it maps to Incoming for received calls and to
                    // Calling for dialed ones.
                    pjsip_inv_state.PJSIP_INV_STATE_EARLY -> _state.value = if (incoming) SipState.Incoming(peer, videoOffered) else SipState.Calling(peer, videoRequested)
                    // video reflects active video media at confirm time, not what was asked
                    // for.
                    pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED -> _state.value = SipState.InCall(peer, incoming, hasActiveVideo(this))
                    pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED -> {
                        // The call cannot be deleted from inside its own callback, so delete is
                        // queued on the executor. Only the current call is cleared, first, so
                        // nothing picks up this call again; another call's end leaves state alone.
                        val wasCurrent = currentCall === this
                        if (wasCurrent) currentCall = null
                        executor.execute {
                            try {
                                delete()
                            } catch (_: Throwable) {
                            }
                        }
                        if (!wasCurrent) return
                        // After the current call ends, the state returns to Registered when an
                        // account and username exist, otherwise to Idle.
                        resetVideo()
                        val username = credentials?.username
                        _state.value = if (account != null && username != null) {
                            SipState.Registered(username)
                        } else {
                            SipState.Idle
                        }
                    }
                }
            } catch (_: Throwable) {
            }
        }

        /**
         * Audio that is ACTIVE or REMOTE_HOLD is wired both ways: microphone into the call and
         * call into playback. Active video hands its window to the remote handler once one exists.
         */
        override fun onCallMediaState(prm: OnCallMediaStateParam) {
            try {
                val info = info
                val media = info.media
                var hasVideo = false
                var videoTransmitting = false
                for (i in 0 until media.size().toInt()) {
                    val cmi = media.get(i)
                    when (cmi.type) {
                        pjmedia_type.PJMEDIA_TYPE_AUDIO -> {
                            if (cmi.status == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE ||
                                cmi.status == pjsua_call_media_status.PJSUA_CALL_MEDIA_REMOTE_HOLD
                            ) {
                                val audio = getAudioMedia(i)
                                endpoint?.audDevManager()?.let { mgr ->
                                    mgr.getCaptureDevMedia().startTransmit(audio)
                                    audio.startTransmit(mgr.getPlaybackDevMedia())
                                }
                            }
                        }
                        pjmedia_type.PJMEDIA_TYPE_VIDEO -> {
                            if (cmi.status == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE) {
                                hasVideo = true
                                // -1 means no incoming video window yet
                                if (cmi.videoIncomingWindowId != -1) {
                                    remoteVideoWindow = cmi.videoWindow
                                    remoteVideoHandler.setVideoWindow(cmi.videoWindow)
                                }
                                val dir = cmi.dir
                                // A set capture bit means this side sends video.
                                if ((dir and pjmedia_dir.PJMEDIA_DIR_CAPTURE) != 0) {
                                    videoTransmitting = true
                                }
                            }
                        }
                    }
                }
                // Sending video with the camera enabled starts the preview; if the user turned the
                // camera off, it stays off even while the direction still allows capture.
                videoEncodingActive = videoTransmitting && cameraEnabled
                if (videoEncodingActive) {
                    startLocalPreview()
                }
                // InCall is set only when video is active; without it the state is left alone
                // rather than changed to audio-only.
                if (hasVideo) {
                    _state.value = SipState.InCall(peerOf(this), incoming, video = true)
                }
            } catch (_: Throwable) {
            }
        }

    }

}
