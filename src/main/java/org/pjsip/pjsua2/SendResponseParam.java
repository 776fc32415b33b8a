/*
 * Describes a response to send as native fields: a DeferredResponse, a status code and a reason
 * string, each read and written through pjsua2JNI on swigCPtr.
 */
package org.pjsip.pjsua2;

public class SendResponseParam {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected SendResponseParam(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SendResponseParam obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Clears ownership before freeing, so the native record is released at most once.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        pjsua2JNI.delete_SendResponseParam(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Passes the DeferredResponse's raw pointer, and a null value becomes a zero pointer.
   */
  public void setDeferredResponse(DeferredResponse value) {
    pjsua2JNI.SendResponseParam_deferredResponse_set(swigCPtr, this, DeferredResponse.getCPtr(value), value);
  }

  /**
   * Returns null for a zero pointer. Otherwise it returns a DeferredResponse wrapper created
   * without ownership, so its delete() leaves the native object in place.
   */
  public DeferredResponse getDeferredResponse() {
    long cPtr = pjsua2JNI.SendResponseParam_deferredResponse_get(swigCPtr, this);
    return (cPtr == 0) ? null : new DeferredResponse(cPtr, false);
  }

  public void setCode(int value) {
    pjsua2JNI.SendResponseParam_code_set(swigCPtr, this, value);
  }

  public int getCode() {
    return pjsua2JNI.SendResponseParam_code_get(swigCPtr, this);
  }

  public void setReason(String value) {
    pjsua2JNI.SendResponseParam_reason_set(swigCPtr, this, value);
  }

  public String getReason() {
    return pjsua2JNI.SendResponseParam_reason_get(swigCPtr, this);
  }

  public SendResponseParam() {
    this(pjsua2JNI.new_SendResponseParam(), true);
  }

}
