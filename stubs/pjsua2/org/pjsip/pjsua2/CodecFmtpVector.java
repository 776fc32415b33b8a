/* Stand-in for PJSIP's pjsua2 Java binding (no native library, no SIP or media); see Endpoint.java. */
package org.pjsip.pjsua2;

public class CodecFmtpVector extends ItemVector<CodecFmtp> {
}
