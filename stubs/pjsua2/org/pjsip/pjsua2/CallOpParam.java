/* Stand-in for PJSIP's pjsua2 Java binding (no native library, no SIP or media); see Endpoint.java. */
package org.pjsip.pjsua2;

public class CallOpParam {
  public int statusCode;
  public String reason;
  public final CallSetting opt = new CallSetting();

  /**
   * The flag is ignored, so opt starts zeroed; in pjsua2, true loads the default call setting.
   */
  public CallOpParam(boolean useDefaultCallSetting) {
  }

  public static class CallSetting {
    public long videoCount;
    public long textCount;
  }
}
