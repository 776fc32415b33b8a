/* Stand-in for PJSIP's pjsua2 Java binding (no native library, no SIP or media); see Endpoint.java. */
package org.pjsip.pjsua2;

/** The local camera preview: one window, started and stopped. */
public class VideoPreview {
  private final VideoWindow window = new VideoWindow();
  boolean started;

  public VideoPreview(int deviceId) {
  }

  public void start(VideoPreviewOpParam param) {
    started = true;
  }

  public void stop() {
    started = false;
  }

  public VideoWindow getVideoWindow() {
    return window;
  }
}
