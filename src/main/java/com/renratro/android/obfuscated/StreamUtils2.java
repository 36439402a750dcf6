/*
 * Offers helpers that run a throwing action over each stream element, plus stream and action
 * helpers that accept null.
 */
package com.renratro.android.obfuscated;

import java.io.IOException;
import java.util.function.BiFunction;
import java.util.stream.Stream;

import org.apache.commons.io.IOExceptionList;

public final class StreamUtils2 {
   public static final Object SENTINEL = new Object();

   public static <T> void forEachOrThrow(Stream<T> stream, ThrowingConsumer<T> action) throws IOExceptionList {
      // The handler returns each IOException unchanged, so failures are gathered without being
      // remapped.
      forEachWithHandler(stream, action, (index, e) -> passThroughException(index, e));
   }

   /**
    * Failures are gathered into an IOExceptionList, each mapped by the given exception handler
    * with the index of the failing element.
    */
   public static <T> void forEachWithHandler(Stream<T> stream, ThrowingConsumer<T> action, final BiFunction<Integer, IOException, IOException> exceptionHandler) throws IOExceptionList {
      StreamExceptions.wrap(stream).forAll(action, exceptionHandler);
   }

   public static IOException passThroughException(Integer integer, IOException e) {
      return e;
   }

   @SafeVarargs
   public static <T> Stream<T> streamOf(T... values) {
      // A null array gives an empty stream instead of failing, as does a call with no arguments.
      return values == null ? Stream.empty() : Stream.of(values);
   }

   public static <T> ThrowingConsumer<T> orNoOp(ThrowingConsumer<T> action) {
      // A null action becomes ThrowingConsumer.noOp(), so callers can pass the result on without a
      // null check.
      return action == null ? ThrowingConsumer.noOp() : action;
   }
}
