/* Stand-in for PJSIP's pjsua2 Java binding (no native library, no SIP or media); see Endpoint.java. */
package org.pjsip.pjsua2;

public final class pjsua_call_vid_strm_op {
  public final static int PJSUA_CALL_VID_STRM_ADD = 1;
  public final static int PJSUA_CALL_VID_STRM_START_TRANSMIT = 5;
  public final static int PJSUA_CALL_VID_STRM_STOP_TRANSMIT = 6;
}
