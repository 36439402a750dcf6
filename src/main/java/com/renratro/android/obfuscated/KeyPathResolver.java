/*
 * Library-restricted contract for resolving a key path at a given depth into fully resolved key
 * paths, and for attaching value callbacks to properties.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface KeyPathResolver {
  <T> void setValueCallback(T property, @Nullable LottieValueCallback<T> callback);
  void resolveKeyPath(
      KeyPath keyPath, int depth, List<KeyPath> fullyResolvedKeyPaths, KeyPath currentPartialKeyPath);
}
