/*
 * Exposes static Java entry points that each forward their arguments unchanged to one static
 * method of the kotlinx.coroutines channel helper classes, returning that method's result as-is.
 * No state is kept, and every method is a one-line delegation, so behavior and errors come from
 * the delegate. Most methods take a ReceiveChannel plus a Continuation and return Object.
 */
package com.renratro.android.obfuscated;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

import kotlinx.coroutines.channels.ChannelsKt__ChannelsKt;
import kotlinx.coroutines.channels.ChannelsKt__Channels_commonKt;
import kotlinx.coroutines.channels.ChannelsKt__DeprecatedKt;
import kotlinx.coroutines.channels.ReceiveChannel;

public final class ChannelUtilsKt {
    /**
     * This is the only entry point whose first argument is a Destination rather than a
     * ReceiveChannel, and it forwards to the ChannelsKt__ChannelsKt helper instead of the
     * deprecated set.
     */
    public static final <E> Object sendTo(Destination<? super E> $receiver, E e) {
        return ChannelsKt__ChannelsKt.a($receiver, e);
    }

    /**
     * It is typed generically, unlike the raw-typed methods further down, so the compiler checks
     * that the continuation's type matches the channel's element type.
     */
    public static final <E> Object toMutableListFromChannel(ReceiveChannel<? extends E> $receiver, Continuation<? super List<? extends E>> $completion) {
        return ChannelsKt__Channels_commonKt.d($receiver, $completion);
    }

    /**
     * The container type parameter ties the passed container to the continuation's type, so a
     * caller gets compile-time checking of the container it supplies.
     */
    public static final <E, C extends Destination<? super E>> Object toTypedDestination(ReceiveChannel<? extends E> $receiver, C c, Continuation<? super C> $completion) {
        return ChannelsKt__DeprecatedKt.r($receiver, c, $completion);
    }

    public static final <E, C extends Collection<? super E>> Object toTypedCollection(ReceiveChannel<? extends E> $receiver, C c, Continuation<? super C> $completion) {
        return ChannelsKt__DeprecatedKt.s($receiver, c, $completion);
    }

    public static final <K, V, M extends Map<? super K, ? super V>> Object toMap(ReceiveChannel<? extends Pair<? extends K, ? extends V>> $receiver, M m, Continuation<? super M> $completion) {
        return ChannelsKt__DeprecatedKt.t($receiver, m, $completion);
    }

    /**
     * From here on most signatures use raw ReceiveChannel and Continuation types, so element and
     * result types are not checked at compile time and a mismatch surfaces only when the result is
     * cast.
     */
    public static final Object toList(ReceiveChannel $receiver, Continuation $completion) {
        return ChannelsKt__DeprecatedKt.q($receiver, $completion);
    }

    public static final Object toSet(ReceiveChannel $receiver, Continuation $completion) {
        return ChannelsKt__DeprecatedKt.p($receiver, $completion);
    }

    public static final Object minOrNull(ReceiveChannel $receiver, Continuation $completion) {
        return ChannelsKt__DeprecatedKt.o($receiver, $completion);
    }

    public static final Object maxWith(ReceiveChannel $receiver, Comparator comparator, Continuation $completion) {
        return ChannelsKt__DeprecatedKt.n($receiver, comparator, $completion);
    }

    public static final Object toSortedList(ReceiveChannel $receiver, Comparator comparator, Continuation $completion) {
        return ChannelsKt__DeprecatedKt.m($receiver, comparator, $completion);
    }

    public static final Object maxOrNull(ReceiveChannel $receiver, Continuation $completion) {
        return ChannelsKt__DeprecatedKt.l($receiver, $completion);
    }

    /**
     * The element is an untyped Object, so the compiler accepts a value of any type regardless of
     * the channel's elements.
     */
    public static final Object contains(ReceiveChannel $receiver, Object element, Continuation $completion) {
        return ChannelsKt__DeprecatedKt.k($receiver, element, $completion);
    }

    public static final Object count(ReceiveChannel $receiver, Continuation $completion) {
        return ChannelsKt__DeprecatedKt.j($receiver, $completion);
    }

    public static final Object indexOf(ReceiveChannel $receiver, Object element, Continuation $completion) {
        return ChannelsKt__DeprecatedKt.i($receiver, element, $completion);
    }

    public static final Object lastOrNull(ReceiveChannel $receiver, Continuation $completion) {
        return ChannelsKt__DeprecatedKt.h($receiver, $completion);
    }

    public static final Object last(ReceiveChannel $receiver, Continuation $completion) {
        return ChannelsKt__DeprecatedKt.g($receiver, $completion);
    }

    public static final Object toCollection(ReceiveChannel $receiver, Collection collection, Continuation $completion) {
        return ChannelsKt__DeprecatedKt.f($receiver, collection, $completion);
    }

    public static final Object toDestination(ReceiveChannel $receiver, Destination destination, Continuation $completion) {
        return ChannelsKt__DeprecatedKt.e($receiver, destination, $completion);
    }

    /**
     * The index is passed through with no range check here, so how negative or too-large values
     * are handled is up to the delegate.
     */
    public static final Object elementAtOrNull(ReceiveChannel $receiver, int index, Continuation $completion) {
        return ChannelsKt__DeprecatedKt.d($receiver, index, $completion);
    }

    public static final Object elementAt(ReceiveChannel $receiver, int index, Continuation $completion) {
        return ChannelsKt__DeprecatedKt.c($receiver, index, $completion);
    }

    public static final Object firstOrNull(ReceiveChannel $receiver, Continuation $completion) {
        return ChannelsKt__DeprecatedKt.b($receiver, $completion);
    }

    /**
     * It takes no continuation and returns nothing, and the cause is handed to the delegate
     * exactly as given.
     */
    public static final void cancelConsumed(ReceiveChannel<?> $receiver, Throwable cause) {
        ChannelsKt__Channels_commonKt.a($receiver, cause);
    }

    public static final Object first(ReceiveChannel $receiver, Continuation $completion) {
        return ChannelsKt__DeprecatedKt.a($receiver, $completion);
    }
}
