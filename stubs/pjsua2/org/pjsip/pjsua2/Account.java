/* Stand-in for PJSIP's pjsua2 Java binding (no native library, no SIP or media); see Endpoint.java. */
package org.pjsip.pjsua2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A SIP account; registered accounts are the switchboard's lines, found by their user part. */
public class Account {
  static final Map<String, Account> registered = new ConcurrentHashMap<>();

  private final Endpoint endpoint = Endpoint.current.get();
  private AccountConfig config = new AccountConfig();
  private volatile int regStatus;
  private volatile String regStatusText = "";

  public void create(AccountConfig config, boolean makeDefault) throws Exception {
    this.config = config;
    if (config.regConfig.registerOnAdd) setRegistration(true);
  }

  /**
   * Registering answers 200 when the account holds a credential with a username and a secret,
   * else 401; either way onRegState follows. Unregistering takes the account off the switchboard.
   */
  public void setRegistration(boolean renew) throws Exception {
    if (!renew) {
      registered.remove(user(), this);
      return;
    }
    boolean hasCredential = config.sipConfig.authCreds.items.stream()
        .anyMatch(c -> !isBlank(c.username) && !isBlank(c.data));
    if (hasCredential) {
      regStatus = 200;
      regStatusText = "OK";
      registered.put(user(), this);
    } else {
      regStatus = 401;
      regStatusText = "Unauthorized";
      registered.remove(user(), this);
    }
    log("pjsua_acc.c  " + config.idUri + ": registration status=" + regStatus + " (" + regStatusText + ")");
    // Called at once on this thread here. pjsua2 reports the state later, from its own thread,
    // after the registrar answers.
    onRegState(new OnRegStateParam());
  }

  public void shutdown() {
    registered.remove(user(), this);
    log("pjsua_acc.c  " + config.idUri + ": account shut down");
  }

  public AccountInfo getInfo() {
    AccountInfo info = new AccountInfo();
    info.regStatus = regStatus;
    info.regStatusText = regStatusText;
    return info;
  }

  public void onRegState(OnRegStateParam prm) {
  }

  public void onIncomingCall(OnIncomingCallParam prm) {
  }

  /** The user part of idUri: "sip:1001@host" gives "1001". */
  String user() {
    return userOf(config.idUri);
  }

  String host() {
    String uri = config.idUri;
    return uri.substring(uri.indexOf('@') + 1);
  }

  static String userOf(String uri) {
    String s = uri.replace("<", "");
    s = s.startsWith("sip:") ? s.substring(4) : s;
    int at = s.indexOf('@');
    return at < 0 ? s : s.substring(0, at);
  }

  void log(String line) {
    if (endpoint != null) endpoint.log(line);
  }

  private static boolean isBlank(String s) {
    return s == null || s.trim().isEmpty();
  }

  public static class AccountInfo {
    public int regStatus;
    public String regStatusText;
  }
}
