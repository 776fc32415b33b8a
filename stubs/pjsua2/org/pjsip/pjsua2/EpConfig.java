/* Stand-in for PJSIP's pjsua2 Java binding (no native library, no SIP or media); see Endpoint.java. */
package org.pjsip.pjsua2;

public class EpConfig {
  public final LogConfig logConfig = new LogConfig();

  public static class LogConfig {
    public long level;
    public long consoleLevel;
    public String filename;
    public long fileFlags;
  }
}
