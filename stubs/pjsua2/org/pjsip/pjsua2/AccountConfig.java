/* Stand-in for PJSIP's pjsua2 Java binding (no native library, no SIP or media); see Endpoint.java. */
package org.pjsip.pjsua2;

/**
 * Options are plain public fields, and only a few exist, whereas the SWIG-generated pjsua2 binding
 * exposes many more through getters and setters.
 */
public class AccountConfig {
  public String idUri = "";
  public final AccountRegConfig regConfig = new AccountRegConfig();
  public final AccountSipConfig sipConfig = new AccountSipConfig();
  public final AccountMediaConfig mediaConfig = new AccountMediaConfig();
  public final AccountNatConfig natConfig = new AccountNatConfig();
  public final AccountVideoConfig videoConfig = new AccountVideoConfig();

  public static class AccountRegConfig {
    public String registrarUri;
    public boolean registerOnAdd = true;
    public long timeoutSec;
    public long retryIntervalSec;
    public long firstRetryIntervalSec;
  }

  public static class AccountSipConfig {
    public final AuthCredInfoVector authCreds = new AuthCredInfoVector();
  }

  public static class AuthCredInfoVector extends ItemVector<AuthCredInfo> {
  }

  public static class AccountMediaConfig {
    public int srtpUse;
    public int srtpSecureSignaling;
  }

  public static class AccountNatConfig {
    public boolean iceEnabled;
  }

  public static class AccountVideoConfig {
    public boolean autoShowIncoming;
    public boolean autoTransmitOutgoing;
    public int defaultCaptureDevice;
    public long rateControlBandwidth;
    public int rateControlMethod;
  }
}
