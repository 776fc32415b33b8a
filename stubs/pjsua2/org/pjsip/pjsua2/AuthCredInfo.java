/* Stand-in for PJSIP's pjsua2 Java binding (no native library, no SIP or media); see Endpoint.java. */
package org.pjsip.pjsua2;

public class AuthCredInfo {
  public String scheme;
  public String realm;
  public String username;
  public int dataType;
  public String data;

  public AuthCredInfo(String scheme, String realm, String username, int dataType, String data) {
    this.scheme = scheme;
    this.realm = realm;
    this.username = username;
    this.dataType = dataType;
    this.data = data;
  }
}
