/*
 * Base for fluent builders whose setters return the concrete subclass type through self(). It
 * holds a transition factory that defaults to the no-transition factory.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

public abstract class RequestBuilder<CHILD extends RequestBuilder<CHILD, TranscodeType>, TranscodeType>
    implements Cloneable {
  public TransitionFactory<? super TranscodeType> transition = NoTransition.getNoTransitionFactory();

  public final CHILD self() {
    // This unchecked cast is correct only when CHILD is the subclass actually being built.
    return (CHILD) this;
  }

  @NonNull
  public final CHILD transition(@NonNull TransitionFactory<? super TranscodeType> transitionFactory) {
    this.transition = Preconditions.checkNotNull(transitionFactory);
    return self();
  }

  @Override
  public final CHILD clone() {
    try {
      // Object.clone makes a shallow copy, so the clone shares the same transition factory
      // instance.
      return (CHILD) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
  }

  public final TransitionFactory<? super TranscodeType> getTransition() {
    return transition;
  }
}
