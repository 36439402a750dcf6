package com.renratro.android.obfuscated;

import java.util.LinkedHashSet;
import java.util.Set;

public final class ListenerRegistry2 {

  /**
   * Keeps listeners in insertion order and ignores a duplicate add.
   */
  public final Set<jd0> listeners = new LinkedHashSet<>();

}
