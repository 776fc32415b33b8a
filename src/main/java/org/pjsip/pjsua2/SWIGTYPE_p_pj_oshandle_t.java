/*
 * Holds a native OS handle pointer as an opaque value, with no native calls, ownership flag or
 * cleanup of its own.
 */
package org.pjsip.pjsua2;

public class SWIGTYPE_p_pj_oshandle_t {
  private long swigCPtr;

  protected SWIGTYPE_p_pj_oshandle_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_pj_oshandle_t() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_pj_oshandle_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

}
