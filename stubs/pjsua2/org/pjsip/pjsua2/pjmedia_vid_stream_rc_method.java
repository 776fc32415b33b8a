/* Stand-in for PJSIP's pjsua2 Java binding (no native library, no SIP or media); see Endpoint.java. */
package org.pjsip.pjsua2;

public final class pjmedia_vid_stream_rc_method {
  public final static int PJMEDIA_VID_STREAM_RC_SIMPLE_BLOCKING = 1;
}
