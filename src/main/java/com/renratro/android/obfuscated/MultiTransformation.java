/*
 * Chains a non-empty group of zp0 objects. a hands the same MessageDigest to each one's a in
 * order, and b feeds each output into the next, recycling intermediates. equals and hashCode
 * delegate to the held collection.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collection;

/**
 * Applies one or more transformations to a resource of the same type, in order.
 *
 * @param <T> The type of resource the transformations are applied to.
 */
public class MultiTransformation<T> implements zp0<T> {
  public final Collection<? extends zp0<T>> b;

  @SafeVarargs
  public MultiTransformation(@NonNull zp0<T>... transformations) {
    if (transformations.length == 0) {
      throw new IllegalArgumentException(
          "MultiTransformation must contain at least one Transformation");
    }
    // Arrays.asList wraps the varargs array as a fixed-size list in the given order.
    this.b = Arrays.asList(transformations);
  }

  public MultiTransformation(@NonNull Collection<? extends zp0<T>> transformations) {
    if (transformations.isEmpty()) {
      throw new IllegalArgumentException(
          "MultiTransformation must contain at least one Transformation");
    }
    // Kept by reference, so later changes the caller makes to this collection change the chain.
    this.b = transformations;
  }

  @Override
  public void a(@NonNull MessageDigest messageDigest) {
    for (zp0<T> transform : b) {
      transform.a(messageDigest);
    }
  }

  @Override
  @NonNull
  public zc0<T> b(@NonNull Context context, @NonNull zc0<T> resource, int outWidth,
      int outHeight) {
    zc0<T> previous = resource;

    for (zp0<T> transformation : b) {
      zc0<T> transformed = transformation.b(context, previous, outWidth, outHeight);
      // An intermediate is recycled only if it is neither the caller's input nor what the next
      // step returned. Example with A then B: after A, previous is the input and stays; after B,
      // A's output is recycled unless B returned it unchanged.
      if (previous != null && !previous.equals(resource) && !previous.equals(transformed)) {
        previous.recycle();
      }
      previous = transformed;
    }

    return previous;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof MultiTransformation) {
      MultiTransformation<?> other = (MultiTransformation<?>) o;
      return b.equals(other.b);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return b.hashCode();
  }

}
