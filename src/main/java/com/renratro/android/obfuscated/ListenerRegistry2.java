/*
 * Holds listeners of type L once each, kept in insertion order.
 */
package com.renratro.android.obfuscated;

import java.util.LinkedHashSet;
import java.util.Set;

public final class ListenerRegistry2<L> {

  public final Set<L> listeners = new LinkedHashSet<>();

}
