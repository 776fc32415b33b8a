/* Stand-in for PJSIP's pjsua2 Java binding (no native library, no SIP or media); see Endpoint.java. */
package org.pjsip.pjsua2;

public class MediaFormatVideo {
  private long swigCPtr;
  public long width;
  public long height;
  public long fpsNum;
  public long fpsDenum;
  public long avgBps;
  public long maxBps;

  protected static long getCPtr(MediaFormatVideo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
