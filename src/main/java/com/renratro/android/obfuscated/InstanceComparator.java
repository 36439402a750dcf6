package com.renratro.android.obfuscated;

import java.util.Comparator;

/** Orders the instances that TypedRegistry holds for one type. */
public interface InstanceComparator extends Comparator<Object> {
}
