/* Stand-in for PJSIP's pjsua2 Java binding (no native library, no SIP or media); see Endpoint.java. */
package org.pjsip.pjsua2;

public class VideoWindowHandle {
  public final WindowHandle handle = new WindowHandle();

  public static class WindowHandle {
    Object window;

    public void setWindow(Object window) {
      this.window = window;
    }
  }
}
