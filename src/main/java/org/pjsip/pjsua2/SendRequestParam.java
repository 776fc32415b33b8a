/*
 * Describes a request to send as native fields: a numeric user-data value, a method name string
 * and a SipTxOption, each accessed through pjsua2JNI on swigCPtr.
 */
package org.pjsip.pjsua2;

public class SendRequestParam {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected SendRequestParam(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SendRequestParam obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Zeroes the pointer after the optional native free, so a second call does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        pjsua2JNI.delete_SendRequestParam(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setUserData(long value) {
    pjsua2JNI.SendRequestParam_userData_set(swigCPtr, this, value);
  }

  public long getUserData() {
    return pjsua2JNI.SendRequestParam_userData_get(swigCPtr, this);
  }

  public void setMethod(String value) {
    pjsua2JNI.SendRequestParam_method_set(swigCPtr, this, value);
  }

  public String getMethod() {
    return pjsua2JNI.SendRequestParam_method_get(swigCPtr, this);
  }

  /**
   * Only the SipTxOption's raw pointer crosses to native code, and null becomes a zero pointer.
   */
  public void setTxOption(SipTxOption value) {
    pjsua2JNI.SendRequestParam_txOption_set(swigCPtr, this, SipTxOption.getCPtr(value), value);
  }

  /**
   * Returns null for a zero pointer. Otherwise it returns a non-owning wrapper, built anew on each
   * call, so calling delete() on it frees nothing.
   */
  public SipTxOption getTxOption() {
    long cPtr = pjsua2JNI.SendRequestParam_txOption_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SipTxOption(cPtr, false);
  }

  public SendRequestParam() {
    this(pjsua2JNI.new_SendRequestParam(), true);
  }

}
