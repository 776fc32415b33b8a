/*
 * Pairs a media id with a target media id for a disconnect operation. Both are stored behind
 * swigCPtr and accessed only through pjsua2JNI calls that receive the handle and this.
 */
package org.pjsip.pjsua2;

public class VideoMediaDisconnectInfo {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected VideoMediaDisconnectInfo(long cPtr, boolean cMemoryOwn)
  {
    // cMemoryOwn decides whether delete will free the object; wrappers handed out by
    // VideoMediaOpParam pass false.
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VideoMediaDisconnectInfo obj)
  {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize()
  {
    delete();
  }

  public synchronized void delete()
  {
    if (swigCPtr != 0)
    {
      // Only an owning wrapper frees the object; a non-owning one just forgets its handle.
      if (swigCMemOwn)
      {
        swigCMemOwn = false;
        pjsua2JNI.delete_VideoMediaDisconnectInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setMediaId(long value)
  {
    pjsua2JNI.VideoMediaDisconnectInfo_mediaId_set(swigCPtr, this, value);
  }

  public long getMediaId()
  {
    return pjsua2JNI.VideoMediaDisconnectInfo_mediaId_get(swigCPtr, this);
  }

  public void setTargetMediaId(long value)
  {
    pjsua2JNI.VideoMediaDisconnectInfo_targetMediaId_set(swigCPtr, this, value);
  }

  public long getTargetMediaId()
  {
    return pjsua2JNI.VideoMediaDisconnectInfo_targetMediaId_get(swigCPtr, this);
  }

  public VideoMediaDisconnectInfo()
  {
    this(pjsua2JNI.new_VideoMediaDisconnectInfo(), true);
  }

}
