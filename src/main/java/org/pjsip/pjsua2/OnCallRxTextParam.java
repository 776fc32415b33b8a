/*
 * Holds received call text as native fields: a sequence number, a timestamp and the text string,
 * each read and written through pjsua2JNI on swigCPtr.
 */
package org.pjsip.pjsua2;

public class OnCallRxTextParam {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected OnCallRxTextParam(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(OnCallRxTextParam obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Native memory is freed only when swigCMemOwn is set. The pointer is zeroed either way, so
   * further delete() calls and finalize() do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        pjsua2JNI.delete_OnCallRxTextParam(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setSeq(int value) {
    pjsua2JNI.OnCallRxTextParam_seq_set(swigCPtr, this, value);
  }

  public int getSeq() {
    return pjsua2JNI.OnCallRxTextParam_seq_get(swigCPtr, this);
  }

  public void setTs(long value) {
    pjsua2JNI.OnCallRxTextParam_ts_set(swigCPtr, this, value);
  }

  public long getTs() {
    return pjsua2JNI.OnCallRxTextParam_ts_get(swigCPtr, this);
  }

  /**
   * The String is handed to native code without any check here.
   */
  public void setText(String value) {
    pjsua2JNI.OnCallRxTextParam_text_set(swigCPtr, this, value);
  }

  public String getText() {
    return pjsua2JNI.OnCallRxTextParam_text_get(swigCPtr, this);
  }

  public OnCallRxTextParam() {
    this(pjsua2JNI.new_OnCallRxTextParam(), true);
  }

}
