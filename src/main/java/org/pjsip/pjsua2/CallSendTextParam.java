/*
 * Holds a native parameter record with a media index and a text string, and reads and writes each
 * field through pjsua2JNI on the pointer in swigCPtr.
 */
package org.pjsip.pjsua2;

public class CallSendTextParam {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected CallSendTextParam(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CallSendTextParam obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Frees the native record only when this wrapper owns it, then zeroes the pointer so later
   * calls, including the one from finalize(), do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        pjsua2JNI.delete_CallSendTextParam(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setMedIdx(int value) {
    pjsua2JNI.CallSendTextParam_medIdx_set(swigCPtr, this, value);
  }

  public int getMedIdx() {
    return pjsua2JNI.CallSendTextParam_medIdx_get(swigCPtr, this);
  }

  public void setText(String value) {
    pjsua2JNI.CallSendTextParam_text_set(swigCPtr, this, value);
  }

  public String getText() {
    return pjsua2JNI.CallSendTextParam_text_get(swigCPtr, this);
  }

  public CallSendTextParam() {
    this(pjsua2JNI.new_CallSendTextParam(), true);
  }

}
