/*
 * Static one-line wrappers that give readable names to kotlinx.coroutines flow operators, builders
 * and terminal calls. Each method passes its arguments, in the same order, to a single method of a
 * library or helper class and returns that method's result, if any, directly. The class holds no
 * state and needs no call order. Terminal calls such as first, count or reduce take an extra
 * continuation and return a plain Object, while operators such as onEach or buffer return a new
 * DataFlow.
 */
package com.renratro.android.obfuscated;

import java.util.Collection;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.ReceiveChannel;
import kotlinx.coroutines.flow.FlowKt__ChannelsKt;
import kotlinx.coroutines.flow.FlowKt__CollectKt;
import kotlinx.coroutines.flow.FlowKt__CollectionKt;
import kotlinx.coroutines.flow.FlowKt__CountKt;
import kotlinx.coroutines.flow.FlowKt__DelayKt;
import kotlinx.coroutines.flow.FlowKt__DistinctKt;
import kotlinx.coroutines.flow.FlowKt__EmittersKt;
import kotlinx.coroutines.flow.FlowKt__ErrorsKt;
import kotlinx.coroutines.flow.FlowKt__LimitKt;
import kotlinx.coroutines.flow.FlowKt__MergeKt;
import kotlinx.coroutines.flow.FlowKt__ReduceKt;
import kotlinx.coroutines.flow.FlowKt__TransformKt;
import kotlinx.coroutines.flow.a;

public final class FlowOperators {
   /**
    * The reduce-family wrappers here each map to a different one-letter method of
    * FlowKt__ReduceKt, so changing a letter changes which operation runs.
    */
   public static final <T> Object lastOrNull(DataFlow<? extends T> flow, SuspendContinuation<? super T> continuation) {
      return FlowKt__ReduceKt.g(flow, continuation);
   }

   /**
    * Passes only the flow and the scope to FlowKt__CollectKt.d; no collector argument is taken.
    */
   public static final <T> TaskJob launchIn(DataFlow<? extends T> flow, TaskScope scope) {
      return FlowKt__CollectKt.d(flow, scope);
   }

   /**
    * mapLatest and transformLatest both delegate to FlowKt__MergeKt, using methods a and b
    * respectively.
    */
   public static final <T, R> DataFlow<R> mapLatest(DataFlow<? extends T> flow,
         Function2<? super T, ? super SuspendContinuation<? super R>, ? extends Object> transform) {
      return FlowKt__MergeKt.a(flow, transform);
   }

   public static final <T> DataFlow<T> onEach(DataFlow<? extends T> flow,
         Function2<? super T, ? super SuspendContinuation<? super UnitResult>, ? extends Object> action) {
      return FlowKt__TransformKt.a(flow, action);
   }

   public static final <T> ReceiveChannel<T> produceIn(DataFlow<? extends T> flow, TaskScope scope) {
      return FlowKt__ChannelsKt.d(flow, scope);
   }

   /**
    * S is a supertype of the element type T, so the accumulator may be wider than the elements;
    * the operation receives the accumulator, then the element, then the continuation.
    */
   public static final <S, T extends S> Object reduce(DataFlow<? extends T> flow,
         TriFunction<? super S, ? super T, ? super SuspendContinuation<? super S>, ? extends Object> operation,
         SuspendContinuation<? super S> continuation) {
      return FlowKt__ReduceKt.h(flow, operation, continuation);
   }

   /**
    * retryWhen, catchError and catchImpl all go to FlowKt__ErrorsKt, using methods e, a and b.
    */
   public static final <T> DataFlow<T> retryWhen(DataFlow<? extends T> flow,
         QuadFunction<? super DataFlowCollector<? super T>, ? super Throwable, ? super Long, ? super SuspendContinuation<? super Boolean>, ? extends Object> predicate) {
      return FlowKt__ErrorsKt.e(flow, predicate);
   }

   public static final <T> Object single(DataFlow<? extends T> flow, SuspendContinuation<? super T> continuation) {
      return FlowKt__ReduceKt.i(flow, continuation);
   }

   public static final <T> Object singleOrNull(DataFlow<? extends T> flow, SuspendContinuation<? super T> continuation) {
      return FlowKt__ReduceKt.j(flow, continuation);
   }

   /**
    * The destination is handed on by reference, and its type C is returned through the
    * continuation.
    */
   public static final <T, C extends Collection<? super T>> Object toCollection(DataFlow<? extends T> flow, C destination,
         SuspendContinuation<? super C> continuation) {
      return FlowKt__CollectionKt.a(flow, destination, continuation);
   }

   public static final <T, R> DataFlow<R> transformLatest(DataFlow<? extends T> flow,
         TriFunction<? super DataFlowCollector<? super R>, ? super T, ? super SuspendContinuation<? super UnitResult>, ? extends Object> transform) {
      return FlowKt__MergeKt.b(flow, transform);
   }

   public static final <T> ReadOnlyValueFlow<T> asStateFlow(MutableValueFlow<T> state) {
      return a.a(state);
   }

   /**
    * buffer, buffer$default, conflate and flowOn all go through FlowContextOps, using methods a,
    * b, d and e.
    */
   public static final <T> DataFlow<T> buffer(DataFlow<? extends T> flow, int capacity, BufferOverflow overflow) {
      return FlowContextOps.a(flow, capacity, overflow);
   }

   /**
    * Differs from buffer only by mask and handler, which are forwarded unchanged; its raw types
    * skip generic checks.
    */
   public static DataFlow buffer$default(DataFlow flow, int capacity, BufferOverflow overflow, int mask, Object handler) {
      return FlowContextOps.b(flow, capacity, overflow, mask, handler);
   }

   /**
    * channelFlow, flow and flowOf build flows through FlowBuilderOps methods a, b and c.
    */
   public static final <T> DataFlow<T> channelFlow(
         Function2<? super ProducerFlowScope<? super T>, ? super SuspendContinuation<? super UnitResult>, ? extends Object> block) {
      return FlowBuilderOps.a(block);
   }

   public static final <T> DataFlow<T> catchError(DataFlow<? extends T> flow,
         TriFunction<? super DataFlowCollector<? super T>, ? super Throwable, ? super SuspendContinuation<? super UnitResult>, ? extends Object> action) {
      return FlowKt__ErrorsKt.a(flow, action);
   }

   public static final <T> Object catchImpl(DataFlow<? extends T> flow, DataFlowCollector<? super T> collector,
         SuspendContinuation<? super Throwable> continuation) {
      return FlowKt__ErrorsKt.b(flow, collector, continuation);
   }

   public static final Object collect(DataFlow<?> flow, SuspendContinuation<? super UnitResult> continuation) {
      return FlowKt__CollectKt.a(flow, continuation);
   }

   public static final <T> Object collectLatest(DataFlow<? extends T> flow,
         Function2<? super T, ? super SuspendContinuation<? super UnitResult>, ? extends Object> action,
         SuspendContinuation<? super UnitResult> continuation) {
      return FlowKt__CollectKt.b(flow, action, continuation);
   }

   public static final <T> DataFlow<T> conflate(DataFlow<? extends T> flow) {
      return FlowContextOps.d(flow);
   }

   /**
    * Without a predicate the call goes to FlowKt__CountKt.a; the overload below, which takes one,
    * goes to b.
    */
   public static final <T> Object count(DataFlow<? extends T> flow, SuspendContinuation<? super Integer> continuation) {
      return FlowKt__CountKt.a(flow, continuation);
   }

   public static final <T> Object count(DataFlow<? extends T> flow,
         Function2<? super T, ? super SuspendContinuation<? super Boolean>, ? extends Object> predicate,
         SuspendContinuation<? super Integer> continuation) {
      return FlowKt__CountKt.b(flow, predicate, continuation);
   }

   public static final <T> DataFlow<T> distinctUntilChanged(DataFlow<? extends T> flow) {
      return FlowKt__DistinctKt.a(flow);
   }

   public static final <T> DataFlow<T> dropWhile(DataFlow<? extends T> flow,
         Function2<? super T, ? super SuspendContinuation<? super Boolean>, ? extends Object> predicate) {
      return FlowKt__LimitKt.c(flow, predicate);
   }

   /**
    * emitAll is overloaded for a DataFlow source (FlowKt__CollectKt.c) and a ReceiveChannel source
    * (FlowKt__ChannelsKt.b); the collector comes first in both.
    */
   public static final <T> Object emitAll(DataFlowCollector<? super T> collector, DataFlow<? extends T> flow,
         SuspendContinuation<? super UnitResult> continuation) {
      return FlowKt__CollectKt.c(collector, flow, continuation);
   }

   public static final <T> Object emitAll(DataFlowCollector<? super T> collector, ReceiveChannel<? extends T> channel,
         SuspendContinuation<? super UnitResult> continuation) {
      return FlowKt__ChannelsKt.b(collector, channel, continuation);
   }

   public static final void ensureActive(DataFlowCollector<?> collector) {
      FlowKt__EmittersKt.b(collector);
   }

   /**
    * first and firstOrNull each have a plain and a predicate overload, mapped to FlowKt__ReduceKt
    * a, b, c and d in that order.
    */
   public static final <T> Object first(DataFlow<? extends T> flow, SuspendContinuation<? super T> continuation) {
      return FlowKt__ReduceKt.a(flow, continuation);
   }

   public static final <T> Object first(DataFlow<? extends T> flow,
         Function2<? super T, ? super SuspendContinuation<? super Boolean>, ? extends Object> predicate,
         SuspendContinuation<? super T> continuation) {
      return FlowKt__ReduceKt.b(flow, predicate, continuation);
   }

   public static final <T> Object firstOrNull(DataFlow<? extends T> flow, SuspendContinuation<? super T> continuation) {
      return FlowKt__ReduceKt.c(flow, continuation);
   }

   public static final <T> Object firstOrNull(DataFlow<? extends T> flow,
         Function2<? super T, ? super SuspendContinuation<? super Boolean>, ? extends Object> predicate,
         SuspendContinuation<? super T> continuation) {
      return FlowKt__ReduceKt.d(flow, predicate, continuation);
   }

   /**
    * Takes no flow: scope, delayMillis and initialDelayMillis go to FlowKt__DelayKt.a in that
    * order.
    */
   public static final ReceiveChannel<UnitResult> ticker(TaskScope scope, long delayMillis, long initialDelayMillis) {
      return FlowKt__DelayKt.a(scope, delayMillis, initialDelayMillis);
   }

   public static ReceiveChannel ticker$default(TaskScope scope, long delayMillis, long initialDelayMillis, int mask, Object handler) {
      return FlowKt__DelayKt.b(scope, delayMillis, initialDelayMillis, mask, handler);
   }

   public static final <T> DataFlow<T> flow(
         Function2<? super DataFlowCollector<? super T>, ? super SuspendContinuation<? super UnitResult>, ? extends Object> block) {
      return FlowBuilderOps.b(block);
   }

   public static final <T> DataFlow<T> flowOf(T value) {
      return FlowBuilderOps.c(value);
   }

   public static final <T> DataFlow<T> flowOn(DataFlow<? extends T> flow, CoroutineContext context) {
      return FlowContextOps.e(flow, context);
   }

   /**
    * last goes to FlowKt__ReduceKt.f, while lastOrNull uses g.
    */
   public static final <T> Object last(DataFlow<? extends T> flow, SuspendContinuation<? super T> continuation) {
      return FlowKt__ReduceKt.f(flow, continuation);
   }
}
