/* Stand-in for PJSIP's pjsua2 Java binding (no native library, no SIP or media); see Endpoint.java. */
package org.pjsip.pjsua2;

public final class pjmedia_type {
  public final static int PJMEDIA_TYPE_AUDIO = 1;
  public final static int PJMEDIA_TYPE_VIDEO = 2;
}
