/* Stand-in for PJSIP's pjsua2 Java binding (no native library, no SIP or media); see Endpoint.java. */
package org.pjsip.pjsua2;

public final class pjmedia_orient {
  public final static int PJMEDIA_ORIENT_ROTATE_270DEG = 4;
}
