/*
 * Abstract base typed by T and a B bounded by itself; implements TypedBuilder<T> and declares
 * nothing.
 */
package com.renratro.android.obfuscated;

public abstract class SelfTypedBuilder<T, B extends SelfTypedBuilder<T, B>> implements TypedBuilder<T> {
}
