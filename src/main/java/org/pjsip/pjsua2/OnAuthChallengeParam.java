/*
 * Carries an authentication challenge: account and call ids, received SIP data and an
 * AuthChallenge, each kept in native memory behind swigCPtr. The challenge has only a getter here,
 * while the other fields can also be set.
 */
package org.pjsip.pjsua2;

public class OnAuthChallengeParam {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected OnAuthChallengeParam(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(OnAuthChallengeParam obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        pjsua2JNI.delete_OnAuthChallengeParam(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setAccId(int value) {
    pjsua2JNI.OnAuthChallengeParam_accId_set(swigCPtr, this, value);
  }

  public int getAccId() {
    return pjsua2JNI.OnAuthChallengeParam_accId_get(swigCPtr, this);
  }

  public void setCallId(int value) {
    pjsua2JNI.OnAuthChallengeParam_callId_set(swigCPtr, this, value);
  }

  public int getCallId() {
    return pjsua2JNI.OnAuthChallengeParam_callId_get(swigCPtr, this);
  }

  public void setRdata(SipRxData value) {
    pjsua2JNI.OnAuthChallengeParam_rdata_set(swigCPtr, this, SipRxData.getCPtr(value), value);
  }

  /**
   * Returns null for a zero native pointer; otherwise it returns a new SipRxData wrapper that does
   * not own its memory.
   */
  public SipRxData getRdata() {
    long cPtr = pjsua2JNI.OnAuthChallengeParam_rdata_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SipRxData(cPtr, false);
  }

  /**
   * Likewise returns a non-owning view of the challenge, so calling delete() on it frees nothing
   * natively.
   */
  public AuthChallenge getChallenge() {
    long cPtr = pjsua2JNI.OnAuthChallengeParam_challenge_get(swigCPtr, this);
    return (cPtr == 0) ? null : new AuthChallenge(cPtr, false);
  }

  public OnAuthChallengeParam() {
    this(pjsua2JNI.new_OnAuthChallengeParam(), true);
  }

}
