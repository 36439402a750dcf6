package com.renratro.android.obfuscated;

import java.util.concurrent.Future;

/**
 * Represents the result of an asynchronous computation,
 * usable both as a {@link Future} and as a {@link ListenableResult}.
 *
 * @param <R> result type class of the async operation
 */
public interface AsyncResult2<R> extends Future<R>, ListenableResult<R> {
}
