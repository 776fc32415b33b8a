/* Stand-in for PJSIP's pjsua2 Java binding (no native library, no SIP or media); see Endpoint.java. */
package org.pjsip.pjsua2;

/** A window that video is drawn into; it keeps the handle it was given. */
public class VideoWindow {
  VideoWindowHandle handle;

  public void setWindow(VideoWindowHandle handle) {
    this.handle = handle;
  }
}
