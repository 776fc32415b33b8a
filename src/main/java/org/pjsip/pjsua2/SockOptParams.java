/*
 * Holds a vector of socket options as a PersistentObject, so it can be read from or written to a
 * ContainerNode. The parent part gets the upcast handle, while swigCPtr keeps this class's own.
 */
package org.pjsip.pjsua2;

public class SockOptParams extends PersistentObject {
  private long swigCPtr;

  protected SockOptParams(long cPtr, boolean cMemoryOwn)
  {
    // The parent receives the handle as converted by SockOptParams_SWIGUpcast, not cPtr itself.
    super(pjsua2JNI.SockOptParams_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SockOptParams obj)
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
        pjsua2JNI.delete_SockOptParams(swigCPtr);
      }
      swigCPtr = 0;
    }
    // swigCMemOwn is inherited here and is already false when the parent's delete runs after this
    // class's release.
    super.delete();
  }

  public void setSockOpts(SockOptVector value)
  {
    pjsua2JNI.SockOptParams_sockOpts_set(swigCPtr, this, SockOptVector.getCPtr(value), value);
  }

  public SockOptVector getSockOpts()
  {
    long cPtr = pjsua2JNI.SockOptParams_sockOpts_get(swigCPtr, this);
    // The returned vector is created with ownership false, so deleting it never releases the
    // storage.
    return (cPtr == 0) ? null : new SockOptVector(cPtr, false);
  }

  public SockOptParams()
  {
    this(pjsua2JNI.new_SockOptParams(), true);
  }

  public void readObject(ContainerNode node) throws Exception
  {
    pjsua2JNI.SockOptParams_readObject(swigCPtr, this, ContainerNode.getCPtr(node), node);
  }

  public void writeObject(ContainerNode node) throws Exception
  {
    pjsua2JNI.SockOptParams_writeObject(swigCPtr, this, ContainerNode.getCPtr(node), node);
  }

}
