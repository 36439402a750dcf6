/*
 * Bundles an owning class, a method name and a parameter type list into one object whose fields
 * cannot be reassigned.
 */
package com.renratro.android.obfuscated;

public class MethodSignature<T> {
    public final Class<?> owner;
    public final String name;
    public final Class<?>[] parameterTypes;

    public MethodSignature(Class<?> owner, String methodName, Class<?>... parameterTypes) {
        this.owner = owner;
        this.name = methodName;
        this.parameterTypes = parameterTypes;
    }
}
