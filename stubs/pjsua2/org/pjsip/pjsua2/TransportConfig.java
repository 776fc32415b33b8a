/* Stand-in for PJSIP's pjsua2 Java binding (no native library, no SIP or media); see Endpoint.java. */
package org.pjsip.pjsua2;

public class TransportConfig {
  public long port;
  public final TlsConfig tlsConfig = new TlsConfig();

  public static class TlsConfig {
    public int method;
    public boolean verifyServer;
  }
}
