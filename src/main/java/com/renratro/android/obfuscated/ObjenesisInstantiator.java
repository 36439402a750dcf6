/*
 * Creates instances by reflectively invoking the inherited newInstanceMethod with the type and
 * Object.class, wrapping every failure in ObjenesisException.
 */
package com.renratro.android.obfuscated;

import java.lang.reflect.InvocationTargetException;

import org.objenesis.ObjenesisException;

public class ObjenesisInstantiator<T> extends InstantiatorBase<T> {
   public ObjenesisInstantiator(Class<T> type) {
      super(type);
   }

   @Override
   public T newInstance() {
      try {
         // type.cast throws ClassCastException for a non-T result, which the RuntimeException
         // branch also wraps.
         return type.cast(newInstanceMethod.invoke(invocationTarget, new Object[]{type, Object.class}));
      } catch (RuntimeException e) {
         throw new ObjenesisException(e);
      } catch (IllegalAccessException e) {
         throw new ObjenesisException(e);
      } catch (InvocationTargetException e) {
         throw new ObjenesisException(e);
      }
   }
}
