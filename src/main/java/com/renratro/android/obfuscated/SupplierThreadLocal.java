/*
 * ThreadLocal whose first get on each thread without a value calls the supplier, so every thread
 * lazily gets its own instance.
 */
package com.renratro.android.obfuscated;

import java.util.function.Supplier;

public final class SupplierThreadLocal<T> extends ThreadLocal<T> {

    public final Supplier<? extends T> supplier;

    public SupplierThreadLocal(Supplier<? extends T> supplier) {
        this.supplier = supplier;
    }

    @Override
    public T initialValue() {
        return supplier.get();
    }
}
