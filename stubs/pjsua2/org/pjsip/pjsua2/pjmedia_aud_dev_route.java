/* Stand-in for PJSIP's pjsua2 Java binding (no native library, no SIP or media); see Endpoint.java. */
package org.pjsip.pjsua2;

public final class pjmedia_aud_dev_route {
  public final static int PJMEDIA_AUD_DEV_ROUTE_LOUDSPEAKER = 1;
  public final static int PJMEDIA_AUD_DEV_ROUTE_EARPIECE = 2;
}
