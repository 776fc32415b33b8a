/* Stand-in for PJSIP's pjsua2 Java binding (no native library, no SIP or media); see Endpoint.java. */
package org.pjsip.pjsua2;

public class AudioMediaOpParam {
  private long swigCPtr;

  protected AudioMediaOpParam(long cPtr, boolean cMemoryOwn) {
    swigCPtr = cPtr;
  }

  protected static long getCPtr(AudioMediaOpParam obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
