/*
 * Wraps a player object that is created empty and then set up from a file by createVideoPlayer.
 * Port enumeration and the device id query go to pjsua2JNI with swigCPtr and this.
 */
package org.pjsip.pjsua2;

public class VideoPlayer {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected VideoPlayer(long cPtr, boolean cMemoryOwn)
  {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VideoPlayer obj)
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
        pjsua2JNI.delete_VideoPlayer(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public VideoPlayer()
  {
    this(pjsua2JNI.new_VideoPlayer(), true);
  }

  public void createVideoPlayer(String file_name) throws Exception
  {
    // file_name is passed straight through, and any failure reaches the caller as the declared
    // Exception.
    pjsua2JNI.VideoPlayer_createVideoPlayer(swigCPtr, this, file_name);
  }

  public AudioMediaVector2 mediaEnumPorts() throws Exception
  {
    // Unlike member getters elsewhere, this returns an owned vector, so its delete or finalize
    // frees it.
    return new AudioMediaVector2(pjsua2JNI.VideoPlayer_mediaEnumPorts(swigCPtr, this), true);
  }

  public VideoMediaVector mediaEnumVidPorts() throws Exception
  {
    return new VideoMediaVector(pjsua2JNI.VideoPlayer_mediaEnumVidPorts(swigCPtr, this), true);
  }

  public int getVideoDevId() throws Exception
  {
    return pjsua2JNI.VideoPlayer_getVideoDevId(swigCPtr, this);
  }

}
