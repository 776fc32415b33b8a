/*
 * Binds an Android Surface to a pjsua2 VideoWindow whichever one arrives first, attaching once
 * both are present. Every method is synchronized on the instance, so updates from different
 * threads run one at a time.
 */
package com.melvino.app.sip

import android.view.Surface
import org.pjsip.pjsua2.VideoWindow
import org.pjsip.pjsua2.VideoWindowHandle

class VideoSurfaceHandler(
    private val ensurePjThread: () -> Unit = {}
) {
    private var surface: Surface? = null
    private var window: VideoWindow? = null

    @Synchronized
    fun setSurface(surface: Surface?) {
        this.surface = surface
        attach()
    }

    @Synchronized
    fun setVideoWindow(videoWindow: VideoWindow?) {
        window = videoWindow
        attach()
    }

    @Synchronized
    fun reset() {
        // Clears both references without calling into pjsua2 on the window.
        window = null
        surface = null
    }

    @Synchronized
    fun hasSurface(): Boolean = surface != null

    // Binds the surface to the video window once both are set; failures are ignored.
    @Synchronized
    private fun attach() {
        val s = surface ?: return
        val vw = window ?: return
        runCatching {
            ensurePjThread()
            val handle = VideoWindowHandle()
            handle.handle.setWindow(s)
            vw.setWindow(handle)
        }
    }
}
