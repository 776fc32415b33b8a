/*
 * Wraps a native response object that can be built empty, from an OnInstantMessageParam, or from
 * another DeferredResponse. Each of these passes the argument's raw pointer via getCPtr.
 */
package org.pjsip.pjsua2;

public class DeferredResponse {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected DeferredResponse(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DeferredResponse obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        pjsua2JNI.delete_DeferredResponse(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * getCPtr turns a null param into a zero pointer, so null is passed on to native code rather
   * than failing here. The constructor may throw the declared Exception.
   */
  public DeferredResponse(OnInstantMessageParam param) throws java.lang.Exception {
    this(pjsua2JNI.new_DeferredResponse__SWIG_0(OnInstantMessageParam.getCPtr(param), param), true);
  }

  public DeferredResponse() {
    this(pjsua2JNI.new_DeferredResponse__SWIG_1(), true);
  }

  public DeferredResponse(DeferredResponse deferredResponse) throws java.lang.Exception {
    this(pjsua2JNI.new_DeferredResponse__SWIG_2(DeferredResponse.getCPtr(deferredResponse), deferredResponse), true);
  }

}
