/*
 * Wraps a native byte vector whose pointer is held in swigCPtr, and forwards each size, capacity,
 * element and mutation call through pjsua2JNI. Whether delete() frees the native vector depends on
 * swigCMemOwn, which the public constructors set to true and borrowed wrappers leave false.
 */
package org.pjsip.pjsua2;

public class ByteVector {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected ByteVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ByteVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * The zero check makes a second call, or the one from finalize(), do nothing. Clearing
   * swigCMemOwn before the native delete means the vector is released at most once.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        pjsua2JNI.delete_ByteVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ByteVector() {
    this(pjsua2JNI.new_ByteVector__SWIG_0(), true);
  }

  public ByteVector(long n) {
    this(pjsua2JNI.new_ByteVector__SWIG_1(n), true);
  }

  public long size() {
    return pjsua2JNI.ByteVector_size(swigCPtr, this);
  }

  public long capacity() {
    return pjsua2JNI.ByteVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    pjsua2JNI.ByteVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return pjsua2JNI.ByteVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    pjsua2JNI.ByteVector_clear(swigCPtr, this);
  }

  public void add(short x) {
    pjsua2JNI.ByteVector_add(swigCPtr, this, x);
  }

  public short get(int i) {
    return pjsua2JNI.ByteVector_get(swigCPtr, this, i);
  }

  public void set(int i, short val) {
    pjsua2JNI.ByteVector_set(swigCPtr, this, i, val);
  }

}
