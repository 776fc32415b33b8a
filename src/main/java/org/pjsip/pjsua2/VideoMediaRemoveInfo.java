/*
 * Carries one media id for a remove operation behind the handle swigCPtr. Get and set are
 * forwarded to pjsua2JNI, and delete does the release.
 */
package org.pjsip.pjsua2;

public class VideoMediaRemoveInfo {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected VideoMediaRemoveInfo(long cPtr, boolean cMemoryOwn)
  {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VideoMediaRemoveInfo obj)
  {
    // Other wrappers use this to pass a possibly null record as a handle, with 0 standing for
    // null.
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
      if (swigCMemOwn)
      {
        swigCMemOwn = false;
        pjsua2JNI.delete_VideoMediaRemoveInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setMediaId(long value)
  {
    pjsua2JNI.VideoMediaRemoveInfo_mediaId_set(swigCPtr, this, value);
  }

  public long getMediaId()
  {
    return pjsua2JNI.VideoMediaRemoveInfo_mediaId_get(swigCPtr, this);
  }

  public VideoMediaRemoveInfo()
  {
    this(pjsua2JNI.new_VideoMediaRemoveInfo(), true);
  }

}
