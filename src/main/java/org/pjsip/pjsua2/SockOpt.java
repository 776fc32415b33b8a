/*
 * Wraps a socket option (a level, an option name and a value) as an object that pjsua2JNI
 * addresses by the handle swigCPtr. Every accessor forwards that handle along with this, and
 * delete releases it.
 */
package org.pjsip.pjsua2;

public class SockOpt {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected SockOpt(long cPtr, boolean cMemoryOwn)
  {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SockOpt obj)
  {
    // A null wrapper maps to handle 0.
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
        // Ownership is cleared before the release call, so a repeated delete or the later finalize
        // cannot release the object twice.
        swigCMemOwn = false;
        pjsua2JNI.delete_SockOpt(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setLevel(int value)
  {
    pjsua2JNI.SockOpt_level_set(swigCPtr, this, value);
  }

  public int getLevel()
  {
    return pjsua2JNI.SockOpt_level_get(swigCPtr, this);
  }

  public void setOptName(int value)
  {
    pjsua2JNI.SockOpt_optName_set(swigCPtr, this, value);
  }

  public int getOptName()
  {
    return pjsua2JNI.SockOpt_optName_get(swigCPtr, this);
  }

  public SockOpt()
  {
    this(pjsua2JNI.new_SockOpt__SWIG_0(), true);
  }

  public SockOpt(int level, int optName, int optVal)
  {
    this(pjsua2JNI.new_SockOpt__SWIG_1(level, optName, optVal), true);
  }

  public void setOptValInt(int opt_val) {
    pjsua2JNI.SockOpt_setOptValInt(swigCPtr, this, opt_val);
  }

}
