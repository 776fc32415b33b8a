/* Stand-in for PJSIP's pjsua2 Java binding (no native library, no SIP or media); see Endpoint.java. */
package org.pjsip.pjsua2;

public final class pjsip_ssl_method {
  public final static int PJSIP_TLSV1_2_METHOD = 48;
}
