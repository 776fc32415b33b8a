/* Stand-in for PJSIP's pjsua2 Java binding (no native library, no SIP or media); see Endpoint.java. */
package org.pjsip.pjsua2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One leg of a call on the switchboard. The caller's leg waits under its call id until the callee
 * binds a Call to that id in onIncomingCall; the two legs then change state together.
 */
public class Call {
  private static final Object LOCK = new Object();
  private static final Map<Integer, Call> ringing = new ConcurrentHashMap<>();
  private static final AtomicInteger nextId = new AtomicInteger();

  private final Account account;
  private final AudioMedia audio = new AudioMedia(0, false);
  private final VideoWindow window = new VideoWindow();
  private int id = -1;
  private Call peer;
  private boolean deleted;
  private int state = pjsip_inv_state.PJSIP_INV_STATE_NULL;
  private String remoteUri = "";
  private long remVideoCount;
  private long videoCount;
  private boolean audioActive;
  private boolean videoLine;
  private boolean videoActive;
  private boolean videoSending;

  public Call(Account account) {
    this.account = account;
  }

  /** Binds to the incoming call that onIncomingCall announced under callId. */
  public Call(Account account, int callId) {
    this.account = account;
    synchronized (LOCK) {
      id = callId;
      Call caller = ringing.remove(callId);
      if (caller != null) {
        peer = caller;
        caller.peer = this;
        remoteUri = "<sip:" + caller.account.user() + "@" + caller.account.host() + ">";
        remVideoCount = caller.videoCount;
        state = pjsip_inv_state.PJSIP_INV_STATE_INCOMING;
      }
    }
  }

  /** Calls the uri's user part; with no registered account of that user the call disconnects. */
  public void makeCall(String dstUri, CallOpParam prm) throws Exception {
    synchronized (LOCK) {
      id = nextId.incrementAndGet();
      remoteUri = dstUri;
      videoCount = prm.opt.videoCount;
      setState(pjsip_inv_state.PJSIP_INV_STATE_CALLING);
      Account callee = Account.registered.get(Account.userOf(dstUri));
      if (callee == null) {
        account.log("pjsua_call.c  Call " + id + ": 404 Not Found");
        setState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED);
        return;
      }
      ringing.put(id, this);
      OnIncomingCallParam incoming = new OnIncomingCallParam();
      incoming.callId = id;
      // The callee's onIncomingCall runs before makeCall returns, still holding LOCK; pjsua2
      // delivers it later, from its own event handling.
      callee.onIncomingCall(incoming);
    }
  }

  /** A 2xx connects both legs; 3xx and above refuse the call. */
  public void answer(CallOpParam prm) throws Exception {
    synchronized (LOCK) {
      if (peer == null || state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
        throw new Exception("Call " + id + " is not ringing");
      }
      // Any code below 300 connects, 180 included; pjsua2 sends a 1xx as a provisional answer and
      // the call keeps ringing.
      if (prm.statusCode >= 300) {
        end();
        return;
      }
      videoCount = prm.opt.videoCount;
      // Video is offered by the caller and accepted when the answer asks for it too.
      boolean offered = peer.videoCount > 0;
      boolean both = offered && videoCount > 0;
      for (Call leg : new Call[] {this, peer}) {
        leg.audioActive = true;
        leg.videoLine = offered;
        leg.videoActive = both;
        leg.videoSending = both;
      }
      setState(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED);
      peer.setState(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED);
      mediaChanged();
    }
  }

  public void hangup(CallOpParam prm) throws Exception {
    synchronized (LOCK) {
      end();
    }
  }

  /** ADD and START_TRANSMIT send this side's video, STOP_TRANSMIT stops it; both legs are told. */
  public void vidSetStream(int op, CallVidSetStreamParam param) throws Exception {
    synchronized (LOCK) {
      if (peer == null || state != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
        throw new Exception("Call " + id + " has no active media");
      }
      if (op == pjsua_call_vid_strm_op.PJSUA_CALL_VID_STRM_STOP_TRANSMIT) {
        videoSending = false;
      } else {
        videoLine = videoActive = videoSending = true;
        peer.videoLine = peer.videoActive = true;
      }
      mediaChanged();
    }
  }

  /**
   * medIdx is ignored and the same AudioMedia always comes back; pjsua2 throws when that index has
   * no active audio.
   */
  public AudioMedia getAudioMedia(int medIdx) {
    return audio;
  }

  /** A call deleted while still up is hung up, and it fires no more callbacks. */
  public void delete() {
    synchronized (LOCK) {
      deleted = true;
      end();
    }
  }

  public CallInfo getInfo() {
    synchronized (LOCK) {
      CallInfo info = new CallInfo();
      info.state = state;
      info.remoteUri = remoteUri;
      info.remVideoCount = remVideoCount;
      if (audioActive) {
        CallMediaInfo media = new CallMediaInfo();
        media.type = pjmedia_type.PJMEDIA_TYPE_AUDIO;
        media.status = pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE;
        info.media.add(media);
      }
      if (videoLine) {
        CallMediaInfo media = new CallMediaInfo();
        media.type = pjmedia_type.PJMEDIA_TYPE_VIDEO;
        media.status = videoActive
            ? pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
            : pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE;
        media.dir = (videoSending ? pjmedia_dir.PJMEDIA_DIR_CAPTURE : 0)
            | (peer != null && peer.videoSending ? pjmedia_dir.PJMEDIA_DIR_RENDER : 0);
        media.videoIncomingWindowId = videoActive ? 0 : -1;
        media.videoWindow = window;
        info.media.add(media);
      }
      return info;
    }
  }

  public void onCallState(OnCallStateParam prm) {
  }

  public void onCallMediaState(OnCallMediaStateParam prm) {
  }

  private void end() {
    ringing.remove(id, this);
    Call other = peer;
    disconnect();
    if (other != null) other.disconnect();
  }

  private void disconnect() {
    if (state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) return;
    audioActive = videoLine = videoActive = videoSending = false;
    setState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED);
  }

  private void setState(int next) {
    state = next;
    account.log("pjsua_call.c  Call " + id + " " + remoteUri + ": state " + next);
    if (!deleted) onCallState(new OnCallStateParam());
  }

  private void mediaChanged() {
    for (Call leg : new Call[] {this, peer}) {
      leg.account.log("pjsua_media.c  Call " + leg.id + ": media updated, video "
          + (leg.videoActive ? (leg.videoSending ? "sending" : "receiving") : "off"));
      if (!leg.deleted) leg.onCallMediaState(new OnCallMediaStateParam());
    }
  }

  public static class CallInfo {
    public int state;
    public String remoteUri;
    public long remVideoCount;
    public final CallMediaInfoVector media = new CallMediaInfoVector();
  }

  public static class CallMediaInfo {
    public int type;
    public int status;
    public int dir;
    public int videoIncomingWindowId = -1;
    public VideoWindow videoWindow;
  }

  public static class CallMediaInfoVector extends ItemVector<CallMediaInfo> {
  }
}
