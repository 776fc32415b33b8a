/*
 * Carries the result of a native audio media operation: an operation type code, a status code and
 * an AudioMediaOpParam. All three are stored in native memory and reached through pjsua2JNI, and
 * the object-valued field crosses the boundary as a raw pointer obtained with getCPtr.
 */
package org.pjsip.pjsua2;

public class OnAudioMediaOpCompletedParam {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected OnAudioMediaOpCompletedParam(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(OnAudioMediaOpCompletedParam obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Ownership is dropped before the native delete, so a later call cannot free the record twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        pjsua2JNI.delete_OnAudioMediaOpCompletedParam(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setOpType(int value) {
    pjsua2JNI.OnAudioMediaOpCompletedParam_opType_set(swigCPtr, this, value);
  }

  public int getOpType() {
    return pjsua2JNI.OnAudioMediaOpCompletedParam_opType_get(swigCPtr, this);
  }

  public void setStatus(int value) {
    pjsua2JNI.OnAudioMediaOpCompletedParam_status_set(swigCPtr, this, value);
  }

  public int getStatus() {
    return pjsua2JNI.OnAudioMediaOpCompletedParam_status_get(swigCPtr, this);
  }

  public void setOpParam(AudioMediaOpParam value) {
    pjsua2JNI.OnAudioMediaOpCompletedParam_opParam_set(swigCPtr, this, AudioMediaOpParam.getCPtr(value), value);
  }

  /**
   * Returns null when the native field pointer is zero. Otherwise it returns a non-owning wrapper,
   * so calling its delete() leaves the native data in place.
   */
  public AudioMediaOpParam getOpParam() {
    long cPtr = pjsua2JNI.OnAudioMediaOpCompletedParam_opParam_get(swigCPtr, this);
    return (cPtr == 0) ? null : new AudioMediaOpParam(cPtr, false);
  }

  public OnAudioMediaOpCompletedParam() {
    this(pjsua2JNI.new_OnAudioMediaOpCompletedParam(), true);
  }

}
