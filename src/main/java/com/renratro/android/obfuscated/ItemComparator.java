package com.renratro.android.obfuscated;

import java.util.Comparator;

/**
 * Sort order for the items ListenerRegistry3 keeps under one id.
 */
public interface ItemComparator extends Comparator<Object> {
}
