/*
 * Holds an option whose identity is its key alone: equality and hashing ignore value and updater.
 * update hands the encoded key bytes, a given value and a message digest to the updater, so the
 * updater decides what, if anything, reaches the digest. The factory methods without an updater
 * share one that does nothing. The key bytes are encoded on first use and cached.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.MessageDigest;

/**
 * An option identified by a string key, with an optional value.
 *
 * @param <T> The type of the option value.
 */
public final class Option<T> {

  /**
   * Callback invoked with the option's key bytes, a value and a message digest.
   * @param <T> The type of the option value.
   */
  public interface Updater<T> {
    void update(@NonNull byte[] keyBytes, @NonNull T t, @NonNull MessageDigest messageDigest);
  }

  public final String key;
  public final Updater<T> updater;
  public final T value;
  /**
   * Volatile lazy cache; concurrent first calls may each encode the key, and the results are
   * equal.
   */
  public volatile byte[] keyBytes;

  @NonNull
  public static <T> Option<T> keyOnly(@NonNull String key) {
    // With the shared empty updater, update never touches the digest.
    return new Option<>(key, null, Option.<T>getEmptyUpdater());
  }

  @NonNull
  public static <T> Option<T> withValue(@NonNull String key, @NonNull T value) {
    return new Option<>(key, value, Option.<T>getEmptyUpdater());
  }

  public Option(@NonNull String key, @Nullable T value, @NonNull Updater<T> updater) {
    this.key = Preconditions.checkNotEmpty(key);
    this.value = value;
    this.updater = Preconditions.checkNotNull(updater);
  }

  @Nullable
  public T getValue() {
    return value;
  }

  @NonNull
  public static <T> Option<T> create(@NonNull String key, @Nullable T value,
                                     @NonNull Updater<T> updater) {
    return new Option<>(key, value, updater);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static <T> Updater<T> getEmptyUpdater() {
    // The unchecked cast holds because the shared updater never uses its value.
    return (Updater<T>) EMPTY_UPDATER;
  }

  @NonNull
  public static final Updater<Object> EMPTY_UPDATER = new Updater<Object>() {
    @Override
    public void update(@NonNull byte[] keyBytes, @NonNull Object o,
                       @NonNull MessageDigest messageDigest) {
      // Do nothing.
    }
  };

  @NonNull
  public final byte[] getKeyBytes() {
    if (keyBytes == null) {
      keyBytes = key.getBytes(DigestibleKey.CHARSET);
    }
    return keyBytes;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof Option) {
      Option other = (Option) o;
      // Only keys are compared, e.g. withValue("a", 1) equals keyOnly("a").
      return key.equals(other.key);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return key.hashCode();
  }

  @Override
  public String toString() {
    return "Option{key='" + key + '\'' + '}';
  }

  /**
   * Uses the value given here, not the stored value.
   */
  public void update(@NonNull T newValue, @NonNull MessageDigest digest) {
    updater.update(getKeyBytes(), newValue, digest);
  }

}
