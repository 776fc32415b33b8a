/*
 * Pairs a numeric user-data value with a SipEvent in a native record, reached through pjsua2JNI on
 * swigCPtr.
 */
package org.pjsip.pjsua2;

public class OnSendRequestParam {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected OnSendRequestParam(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(OnSendRequestParam obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        pjsua2JNI.delete_OnSendRequestParam(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The value is stored as a plain long, and this class attaches no meaning to it.
   */
  public void setUserData(long value) {
    pjsua2JNI.OnSendRequestParam_userData_set(swigCPtr, this, value);
  }

  public long getUserData() {
    return pjsua2JNI.OnSendRequestParam_userData_get(swigCPtr, this);
  }

  /**
   * Passes the event's raw pointer, and a null event becomes a zero pointer.
   */
  public void setE(SipEvent value) {
    pjsua2JNI.OnSendRequestParam_e_set(swigCPtr, this, SipEvent.getCPtr(value), value);
  }

  /**
   * Returns null for a zero pointer; otherwise it returns a fresh non-owning SipEvent wrapper
   * whose delete() frees no native memory.
   */
  public SipEvent getE() {
    long cPtr = pjsua2JNI.OnSendRequestParam_e_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SipEvent(cPtr, false);
  }

  public OnSendRequestParam() {
    this(pjsua2JNI.new_OnSendRequestParam(), true);
  }

}
