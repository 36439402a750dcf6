/*
 * Declares a generic factory whose one method returns a T.
 */
package com.renratro.android.obfuscated;

public interface InstanceFactory<T> {
    T newInstance();
}
