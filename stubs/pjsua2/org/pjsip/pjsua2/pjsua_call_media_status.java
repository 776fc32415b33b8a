/* Stand-in for PJSIP's pjsua2 Java binding (no native library, no SIP or media); see Endpoint.java. */
package org.pjsip.pjsua2;

public final class pjsua_call_media_status {
  public final static int PJSUA_CALL_MEDIA_NONE = 0;
  public final static int PJSUA_CALL_MEDIA_ACTIVE = 1;
  public final static int PJSUA_CALL_MEDIA_REMOTE_HOLD = 3;
}
