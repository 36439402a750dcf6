/*
 * Wraps a Sized object and forwards size() and toString() to it. A null delegate makes both calls
 * throw NullPointerException.
 */
package com.renratro.android.obfuscated;

public class ForwardingWrapper extends Assertions implements Sized {
    public Sized delegate;

    public ForwardingWrapper(Sized delegate) {
        this.delegate = delegate;
    }

    @Override
    public int size() {
        return delegate.size();
    }

    public Sized getDelegate() {
        return delegate;
    }

    @Override
    public String toString() {
        return delegate.toString();
    }
}
