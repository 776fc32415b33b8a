/*
 * Pairs a source media id with a target media id for a connect operation. Both are held behind
 * swigCPtr and reached through pjsua2JNI setter and getter calls.
 */
package org.pjsip.pjsua2;

public class VideoMediaConnectInfo {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected VideoMediaConnectInfo(long cPtr, boolean cMemoryOwn)
  {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VideoMediaConnectInfo obj)
  {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize()
  {
    delete();
  }

  public synchronized void delete()
  {
    // A zero handle means the object was already deleted, so further delete calls do nothing.
    if (swigCPtr != 0)
    {
      if (swigCMemOwn)
      {
        swigCMemOwn = false;
        pjsua2JNI.delete_VideoMediaConnectInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Setters take the id as a long, and after delete they still forward the now-zero handle.
   */
  public void setMediaId(long value)
  {
    pjsua2JNI.VideoMediaConnectInfo_mediaId_set(swigCPtr, this, value);
  }

  public long getMediaId()
  {
    return pjsua2JNI.VideoMediaConnectInfo_mediaId_get(swigCPtr, this);
  }

  public void setTargetMediaId(long value)
  {
    pjsua2JNI.VideoMediaConnectInfo_targetMediaId_set(swigCPtr, this, value);
  }

  public long getTargetMediaId()
  {
    return pjsua2JNI.VideoMediaConnectInfo_targetMediaId_get(swigCPtr, this);
  }

  public VideoMediaConnectInfo()
  {
    this(pjsua2JNI.new_VideoMediaConnectInfo(), true);
  }

}
