/* Stand-in for PJSIP's pjsua2 Java binding (no native library, no SIP or media); see Endpoint.java. */
package org.pjsip.pjsua2;

public class VideoMedia {
  private long swigCPtr;

  protected VideoMedia(long cPtr, boolean cMemoryOwn) {
    swigCPtr = cPtr;
  }
}
