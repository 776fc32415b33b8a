/*
 * Stand-in for PJSIP's pjsua2 Java binding. PJSIP's native library, the phone's audio and camera
 * and the SIP server are not here: this package does no SIP or media. It is an in-process
 * switchboard that routes calls between the accounts created in the same JVM (Account, Call) and
 * fires the callbacks pjsua2 would, on the calling thread. Only the members the app calls exist.
 */
package org.pjsip.pjsua2;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Endpoint {
  /** The endpoint of the thread that created it; an Account made on that thread logs through it. */
  static final ThreadLocal<Endpoint> current = new ThreadLocal<>();

  EpConfig config;
  final List<TransportConfig> transports = new ArrayList<>();
  final Map<String, Short> codecPriorities = new ConcurrentHashMap<>();
  final Map<String, Short> videoCodecPriorities = new ConcurrentHashMap<>();
  final Map<String, VidCodecParam> videoCodecParams = new ConcurrentHashMap<>();
  private final AudDevManager audDevManager = new AudDevManager();
  private final VidDevManager vidDevManager = new VidDevManager();
  private Writer log;

  /**
   * A second Endpoint is allowed here and takes over the thread; pjsua2 allows only one.
   */
  public Endpoint() {
    current.set(this);
  }

  public void libCreate() {
    current.set(this);
  }

  /** With a log file name set, the file is opened for appending, as PJSIP's log is. */
  public void libInit(EpConfig config) throws Exception {
    this.config = config;
    String path = config.logConfig.filename;
    if (path != null && !path.isEmpty()) {
      log = new FileWriter(path, true);
    }
    log("pjsua_core.c  pjsua version 2 (stand-in) initialized");
  }

  /**
   * type is ignored and no socket is opened; the id is the config's list index, from 0.
   */
  public int transportCreate(int type, TransportConfig config) {
    transports.add(config);
    return transports.size() - 1;
  }

  public void libStart() {
    log("pjsua_core.c  library started");
  }

  public void libRegisterThread(String name) {
  }

  public VidDevManager vidDevManager() {
    return vidDevManager;
  }

  public AudDevManager audDevManager() {
    return audDevManager;
  }

  public void codecSetPriority(String codecId, short priority) {
    codecPriorities.put(codecId, priority);
  }

  public void videoCodecSetPriority(String codecId, short priority) {
    videoCodecPriorities.put(codecId, priority);
  }

  /**
   * One fixed H264/97 entry every time, unlike pjsua2, which lists the codecs it actually has.
   */
  public VideoCodecInfoVector2 videoCodecEnum2() {
    VideoCodecInfoVector2 list = new VideoCodecInfoVector2();
    VideoCodecInfo h264 = new VideoCodecInfo();
    h264.codecId = "H264/97";
    list.add(h264);
    return list;
  }

  public VidCodecParam getVideoCodecParam(String codecId) {
    return videoCodecParams.computeIfAbsent(codecId, id -> new VidCodecParam());
  }

  public void setVideoCodecParam(String codecId, VidCodecParam param) {
    videoCodecParams.put(codecId, param);
  }

  /** Destroys the library: the log is closed and the thread no longer has this endpoint. */
  public synchronized void delete() {
    if (current.get() == this) current.remove();
    try {
      if (log != null) log.close();
    } catch (IOException ignored) {
      // Nothing is left to write.
    }
    log = null;
  }

  synchronized void log(String line) {
    if (log == null) return;
    try {
      log.write(String.format("%tT.%<tL %s%n", new Date(), line));
      log.flush();
    } catch (IOException ignored) {
      // A log that cannot be written is dropped, as PJSIP does.
    }
  }

  public class AudDevManager {
    int outputRoute;
    final AudioMedia capture = new AudioMedia(0, false);
    final AudioMedia playback = new AudioMedia(0, false);

    public void setOutputRoute(int route) {
      outputRoute = route;
      log("pjsua_aud.c  audio output route set to " + route);
    }

    public AudioMedia getCaptureDevMedia() {
      return capture;
    }

    public AudioMedia getPlaybackDevMedia() {
      return playback;
    }
  }

  public static class VidDevManager {
    int captureOrient;

    public void setCaptureOrient(int deviceId, int orient, boolean keep) {
      captureOrient = orient;
    }
  }

  public static class VideoCodecInfo {
    public String codecId;
  }

  public static class VideoCodecInfoVector2 extends ItemVector<VideoCodecInfo> {
  }

  public static class VidCodecParam {
    public final MediaFormatVideo encFmt = new MediaFormatVideo();
    public final MediaFormatVideo decFmt = new MediaFormatVideo();
    public CodecFmtpVector encFmtp = new CodecFmtpVector();
    public CodecFmtpVector decFmtp = new CodecFmtpVector();
  }
}
