/*
 * Creates a DelegateLastClassLoader that prefers classes from the dex path over its parent loader.
 */
package com.renratro.android.obfuscated;

import dalvik.system.DelegateLastClassLoader;

public final class ClassLoaders {
  public static DelegateLastClassLoader createClassLoader(final String dexPath,
      ClassLoader parent) {
    return new DelegateLastClassLoader(dexPath, parent);
  }
}
