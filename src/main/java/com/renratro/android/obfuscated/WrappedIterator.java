/*
 * Presents any iterator as an iterator of Description2. next wraps each element in a new
 * WrappedDescription, while hasNext and remove go straight to the delegate.
 */
package com.renratro.android.obfuscated;

import java.util.Iterator;

public class WrappedIterator<T> implements Iterator<Description2> {

  public Iterator<T> delegate;

  public WrappedIterator(Iterator<T> delegate) {
    this.delegate = delegate;
  }

    @Override
    public Description2 next() {
      return new WrappedDescription<>(delegate.next());
    }

    @Override
    public boolean hasNext() {
      return delegate.hasNext();
    }

    @Override
    public void remove() {
      delegate.remove();
    }
}
