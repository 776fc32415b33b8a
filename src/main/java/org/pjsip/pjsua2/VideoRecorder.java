/*
 * Wraps a recorder object that the createVideoRecorder overloads set up for a named file. Each
 * overload maps to its own entry, dropping trailing arguments from options down to only the file
 * name. The constructor connects this instance to pjsua2JNI as a director, so onMaxSize can reach
 * Java code. The ownership methods move responsibility for freeing between this wrapper and
 * pjsua2JNI.
 */
package org.pjsip.pjsua2;

public class VideoRecorder {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected VideoRecorder(long cPtr, boolean cMemoryOwn)
  {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VideoRecorder obj)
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
        pjsua2JNI.delete_VideoRecorder(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void swigDirectorDisconnect()
  {
    swigCMemOwn = false;
    // Ownership is dropped first, so delete only zeroes the handle and frees nothing.
    delete();
  }

  public void swigReleaseOwnership()
  {
    swigCMemOwn = false;
    // Setting the flag to false means a later delete frees nothing, and the same ownership change
    // is reported to pjsua2JNI.
    pjsua2JNI.VideoRecorder_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership()
  {
    swigCMemOwn = true;
    pjsua2JNI.VideoRecorder_change_ownership(this, swigCPtr, true);
  }

  public VideoRecorder()
  {
    this(pjsua2JNI.new_VideoRecorder(), true);
    // This runs after the delegated constructor has set swigCPtr and swigCMemOwn, because both are
    // passed here.
    pjsua2JNI.VideoRecorder_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public void createVideoRecorder(String file_name, int max_size, MediaFormatVideo vid_fmt, MediaFormatAudio aud_fmt, long options) throws Exception
  {
    pjsua2JNI.VideoRecorder_createVideoRecorder__SWIG_0(swigCPtr, this, file_name, max_size, MediaFormatVideo.getCPtr(vid_fmt), vid_fmt, MediaFormatAudio.getCPtr(aud_fmt), aud_fmt, options);
  }

  public void createVideoRecorder(String file_name, int max_size, MediaFormatVideo vid_fmt, MediaFormatAudio aud_fmt) throws Exception
  {
    pjsua2JNI.VideoRecorder_createVideoRecorder__SWIG_1(swigCPtr, this, file_name, max_size, MediaFormatVideo.getCPtr(vid_fmt), vid_fmt, MediaFormatAudio.getCPtr(aud_fmt), aud_fmt);
  }

  public void createVideoRecorder(String file_name, int max_size, MediaFormatVideo vid_fmt) throws Exception
  {
    pjsua2JNI.VideoRecorder_createVideoRecorder__SWIG_2(swigCPtr, this, file_name, max_size, MediaFormatVideo.getCPtr(vid_fmt), vid_fmt);
  }

  public void createVideoRecorder(String file_name, int max_size) throws Exception
  {
    pjsua2JNI.VideoRecorder_createVideoRecorder__SWIG_3(swigCPtr, this, file_name, max_size);
  }

  public void createVideoRecorder(String file_name) throws Exception
  {
    pjsua2JNI.VideoRecorder_createVideoRecorder__SWIG_4(swigCPtr, this, file_name);
  }

  public VideoMedia getVideoMedia() throws Exception
  {
    // Each call returns a new owning VideoMedia wrapper, so that wrapper's delete frees what it
    // received.
    return new VideoMedia(pjsua2JNI.VideoRecorder_getVideoMedia(swigCPtr, this), true);
  }

  public AudioMedia getAudioMedia() throws Exception
  {
    return new AudioMedia(pjsua2JNI.VideoRecorder_getAudioMedia(swigCPtr, this), true);
  }

  public void onMaxSize() {
    // The entry is chosen by exact runtime class. A plain VideoRecorder uses
    // VideoRecorder_onMaxSize, while an instance of any subclass goes to the Explicit entry, even
    // when it calls super.onMaxSize().
    if (getClass() == VideoRecorder.class) pjsua2JNI.VideoRecorder_onMaxSize(swigCPtr, this); else pjsua2JNI.VideoRecorder_onMaxSizeSwigExplicitVideoRecorder(swigCPtr, this);
  }

}
