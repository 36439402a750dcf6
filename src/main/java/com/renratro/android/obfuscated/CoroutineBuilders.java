/*
 * Each method hands its arguments straight to CommonBuilders or BlockingBuilders and returns that
 * result, so scheduling, cancellation and threading follow those classes. Each typed method is
 * paired with a *Default variant that takes a raw Function2, returns a raw Deferred, Job or
 * Object, and adds mask and obj arguments that are passed through unchanged.
 */
package com.renratro.android.obfuscated;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineStart;

/** Static entry points for starting coroutines. */
public final class CoroutineBuilders {

  public static final <T> Deferred<T> launchAsync(CoroutineScope scope, CoroutineContext context, CoroutineStart start,
      Function2<? super CoroutineScope, ? super Continuation<? super T>, ? extends Object> block) {
    return CommonBuilders.launchAsync(scope, context, start, block);
  }

  /**
   * Because the return type is raw, callers of this variant get an unchecked Deferred and must
   * cast its result themselves.
   */
  public static Deferred launchAsyncDefault(CoroutineScope scope, CoroutineContext context, CoroutineStart start,
      Function2 block, int mask, Object obj) {
    return CommonBuilders.launchAsyncDefault(scope, context, start, block, mask, obj);
  }

  public static final Job launch(CoroutineScope scope, CoroutineContext context, CoroutineStart start,
      Function2<? super CoroutineScope, ? super Continuation<? super UnitResult>, ? extends Object> block) {
    return CommonBuilders.launch(scope, context, start, block);
  }

  public static Job launchDefault(CoroutineScope scope, CoroutineContext context, CoroutineStart start,
      Function2 block, int mask, Object obj) {
    return CommonBuilders.launchDefault(scope, context, start, block, mask, obj);
  }

  public static final <T> T runBlocking(CoroutineContext context,
      Function2<? super CoroutineScope, ? super Continuation<? super T>, ? extends Object> block)
      throws InterruptedException {
    return BlockingBuilders.runBlocking(context, block);
  }

  public static Object runBlockingDefault(CoroutineContext context,
      Function2 block, int mask, Object obj) throws InterruptedException {
    return BlockingBuilders.runBlockingDefault(context, block, mask, obj);
  }

  /**
   * The trailing Continuation lets Java call this in the suspend-function calling form; the Object
   * returned by CommonBuilders.withContext is passed back uncast rather than as T.
   */
  public static final <T> Object withContext(CoroutineContext context,
      Function2<? super CoroutineScope, ? super Continuation<? super T>, ? extends Object> block,
      Continuation<? super T> continuation
  ) {
    return CommonBuilders.withContext(context, block, continuation);
  }
}
