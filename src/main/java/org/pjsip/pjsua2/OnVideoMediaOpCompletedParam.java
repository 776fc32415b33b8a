/*
 * Reports a finished native video media operation through three fields: an operation type code, a
 * status code and a VideoMediaOpParam. Each is read or written by pjsua2JNI on the pointer in
 * swigCPtr, and the parameter object moves across as a raw pointer taken with getCPtr.
 */
package org.pjsip.pjsua2;

public class OnVideoMediaOpCompletedParam {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected OnVideoMediaOpCompletedParam(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(OnVideoMediaOpCompletedParam obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        pjsua2JNI.delete_OnVideoMediaOpCompletedParam(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setOpType(int value) {
    pjsua2JNI.OnVideoMediaOpCompletedParam_opType_set(swigCPtr, this, value);
  }

  public int getOpType() {
    return pjsua2JNI.OnVideoMediaOpCompletedParam_opType_get(swigCPtr, this);
  }

  public void setStatus(int value) {
    pjsua2JNI.OnVideoMediaOpCompletedParam_status_set(swigCPtr, this, value);
  }

  public int getStatus() {
    return pjsua2JNI.OnVideoMediaOpCompletedParam_status_get(swigCPtr, this);
  }

  /**
   * A null value is passed as a zero pointer.
   */
  public void setOpParam(VideoMediaOpParam value) {
    pjsua2JNI.OnVideoMediaOpCompletedParam_opParam_set(swigCPtr, this, VideoMediaOpParam.getCPtr(value), value);
  }

  /**
   * A zero native pointer yields null. Anything else yields a wrapper created with ownership off,
   * so deleting it leaves the native parameter intact.
   */
  public VideoMediaOpParam getOpParam() {
    long cPtr = pjsua2JNI.OnVideoMediaOpCompletedParam_opParam_get(swigCPtr, this);
    return (cPtr == 0) ? null : new VideoMediaOpParam(cPtr, false);
  }

  public OnVideoMediaOpCompletedParam() {
    this(pjsua2JNI.new_OnVideoMediaOpCompletedParam(), true);
  }

}
