/* Stand-in for PJSIP's pjsua2 Java binding (no native library, no SIP or media); see Endpoint.java. */
package org.pjsip.pjsua2;

import java.util.ArrayList;
import java.util.List;

/** What the binding's vectors share here: a list, sized as a long as pjsua2's are. */
public class ItemVector<T> {
  final List<T> items = new ArrayList<>();

  public void add(T x) {
    items.add(x);
  }

  public long size() {
    return items.size();
  }

  public T get(int i) {
    return items.get(i);
  }
}
