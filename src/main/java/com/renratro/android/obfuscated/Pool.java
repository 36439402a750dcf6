package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayDeque;

import kotlin.jvm.functions.Function0;
import ly.img.android.pesdk.backend.model.chunk.RecyclerMark;

/**
 * A pool of reusable objects. obtain() hands out a released object (reset first, when it is a
 * PoolItem) or a new one from the factory; release() and recycle() give one back, up to the
 * capacity. Objects obtained with a RecyclerMark are linked behind the mark and go back with it.
 */
public class Pool<T> {
    private final int capacity;
    @NonNull
    private final Function0<? extends T> factory;
    private final ArrayDeque<T> free = new ArrayDeque<>();

    public Pool(int capacity, @NonNull Function0<? extends T> factory) {
        this.capacity = capacity;
        this.factory = factory;
    }

    @NonNull
    public T obtain() {
        T item;
        synchronized (free) {
            item = free.poll();
        }
        if (item == null) {
            return factory.invoke();
        }
        if (item instanceof PoolItem) {
            ((PoolItem) item).reset();
            ((PoolItem) item).onReset();
        }
        return item;
    }

    /**
     * An object that is given back when the mark is recycled (no mark: a plain obtain()).
     */
    @NonNull
    public T obtainMarked(@Nullable RecyclerMark mark) {
        T item = obtain();
        if (mark != null) {
            RecyclerMark link = RecyclerMark.Companion.obtain();
            link.setPayload(item);
            ((RecyclerMark) mark.getChain()).setNext(link);
            mark.setChain(link);
        }
        return item;
    }

    public void release(@NonNull T item) {
        if (item instanceof RecyclerMark) {
            // The marks linked behind a mark are recycled with it, each with its payload.
            RecyclerMark mark = (RecyclerMark) item;
            PoolItem next = mark.getNext();
            mark.setNext(null);
            if (next != null) {
                next.recycle();
            }
        }
        synchronized (free) {
            if (free.size() < capacity) {
                free.push(item);
            }
        }
    }

    public void recycle(@NonNull T item) {
        release(item);
    }
}
