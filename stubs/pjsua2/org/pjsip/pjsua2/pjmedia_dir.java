/* Stand-in for PJSIP's pjsua2 Java binding (no native library, no SIP or media); see Endpoint.java. */
package org.pjsip.pjsua2;

public final class pjmedia_dir {
  public final static int PJMEDIA_DIR_CAPTURE = 1;
  public final static int PJMEDIA_DIR_RENDER = 2;
}
