/*
 * Describes a native media frame with a type code, a ByteVector buffer and a size, each accessed
 * through pjsua2JNI on the pointer in swigCPtr.
 */
package org.pjsip.pjsua2;

public class MediaFrame {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected MediaFrame(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(MediaFrame obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        pjsua2JNI.delete_MediaFrame(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setType(int value) {
    pjsua2JNI.MediaFrame_type_set(swigCPtr, this, value);
  }

  public int getType() {
    return pjsua2JNI.MediaFrame_type_get(swigCPtr, this);
  }

  /**
   * Only the ByteVector's raw pointer is passed, and a null value becomes a zero pointer.
   */
  public void setBuf(ByteVector value) {
    pjsua2JNI.MediaFrame_buf_set(swigCPtr, this, ByteVector.getCPtr(value), value);
  }

  /**
   * The returned wrapper does not own its native vector, so calling delete() on it frees nothing.
   * Each call builds a fresh wrapper.
   */
  public ByteVector getBuf() {
    long cPtr = pjsua2JNI.MediaFrame_buf_get(swigCPtr, this);
    return (cPtr == 0) ? null : new ByteVector(cPtr, false);
  }

  public void setSize(long value) {
    pjsua2JNI.MediaFrame_size_set(swigCPtr, this, value);
  }

  public long getSize() {
    return pjsua2JNI.MediaFrame_size_get(swigCPtr, this);
  }

  public MediaFrame() {
    this(pjsua2JNI.new_MediaFrame(), true);
  }

}
