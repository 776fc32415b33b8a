/* Stand-in for PJSIP's pjsua2 Java binding (no native library, no SIP or media); see Endpoint.java. */
package org.pjsip.pjsua2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A port of the conference bridge; it records where it was asked to transmit. */
public class AudioMedia {
  final List<AudioMedia> sinks = new CopyOnWriteArrayList<>();

  protected AudioMedia(long cPtr, boolean cMemoryOwn) {
  }

  public void startTransmit(AudioMedia sink) {
    // Only records the sink; no audio flows.
    sinks.add(sink);
  }
}
