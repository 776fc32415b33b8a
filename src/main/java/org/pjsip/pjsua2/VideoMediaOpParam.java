/*
 * Bundles five operation records (add, remove, connect, disconnect and update) as members of one
 * object reached by swigCPtr. Each setter passes the record's handle from its getCPtr together
 * with the record itself. Each getter wraps the returned handle in a new record that does not own
 * it, so deleting such a view only clears the view's own handle. This wrapper owns what its public
 * constructor creates, and frees it in delete or finalize.
 */
package org.pjsip.pjsua2;

public class VideoMediaOpParam {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected VideoMediaOpParam(long cPtr, boolean cMemoryOwn)
  {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VideoMediaOpParam obj)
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
      if (swigCMemOwn)
      {
        swigCMemOwn = false;
        pjsua2JNI.delete_VideoMediaOpParam(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setAddInfo(VideoMediaAddInfo value)
  {
    // A null value becomes handle 0 through getCPtr, and the record object is passed alongside it.
    pjsua2JNI.VideoMediaOpParam_addInfo_set(swigCPtr, this, VideoMediaAddInfo.getCPtr(value), value);
  }

  public VideoMediaAddInfo getAddInfo()
  {
    long cPtr = pjsua2JNI.VideoMediaOpParam_addInfo_get(swigCPtr, this);
    // A zero handle gives null rather than a wrapper. Otherwise ownership is false, so calling
    // delete on the result never frees anything.
    return (cPtr == 0) ? null : new VideoMediaAddInfo(cPtr, false);
  }

  public void setRemoveInfo(VideoMediaRemoveInfo value)
  {
    pjsua2JNI.VideoMediaOpParam_removeInfo_set(swigCPtr, this, VideoMediaRemoveInfo.getCPtr(value), value);
  }

  public VideoMediaRemoveInfo getRemoveInfo()
  {
    long cPtr = pjsua2JNI.VideoMediaOpParam_removeInfo_get(swigCPtr, this);
    return (cPtr == 0) ? null : new VideoMediaRemoveInfo(cPtr, false);
  }

  public void setConnectInfo(VideoMediaConnectInfo value)
  {
    pjsua2JNI.VideoMediaOpParam_connectInfo_set(swigCPtr, this, VideoMediaConnectInfo.getCPtr(value), value);
  }

  public VideoMediaConnectInfo getConnectInfo()
  {
    long cPtr = pjsua2JNI.VideoMediaOpParam_connectInfo_get(swigCPtr, this);
    return (cPtr == 0) ? null : new VideoMediaConnectInfo(cPtr, false);
  }

  public void setDisconnectInfo(VideoMediaDisconnectInfo value)
  {
    pjsua2JNI.VideoMediaOpParam_disconnectInfo_set(swigCPtr, this, VideoMediaDisconnectInfo.getCPtr(value), value);
  }

  public VideoMediaDisconnectInfo getDisconnectInfo()
  {
    long cPtr = pjsua2JNI.VideoMediaOpParam_disconnectInfo_get(swigCPtr, this);
    return (cPtr == 0) ? null : new VideoMediaDisconnectInfo(cPtr, false);
  }

  public void setUpdateInfo(VideoMediaUpdateInfo value)
  {
    pjsua2JNI.VideoMediaOpParam_updateInfo_set(swigCPtr, this, VideoMediaUpdateInfo.getCPtr(value), value);
  }

  public VideoMediaUpdateInfo getUpdateInfo()
  {
    long cPtr = pjsua2JNI.VideoMediaOpParam_updateInfo_get(swigCPtr, this);
    return (cPtr == 0) ? null : new VideoMediaUpdateInfo(cPtr, false);
  }

  public VideoMediaOpParam()
  {
    // The new object is owned by this wrapper, so its delete or finalize frees it.
    this(pjsua2JNI.new_VideoMediaOpParam(), true);
  }

}
