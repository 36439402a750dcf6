/*
 * Creates instances of a type through one reflective Constructor. The constructor gets it from
 * ReflectionHelper, passing in Object's no-argument constructor, and makes it accessible once.
 * Every newInstance then reuses it, and any reflection failure is rethrown as ObjenesisException.
 */
package com.renratro.android.obfuscated;

import java.lang.reflect.Constructor;

import org.objenesis.ObjenesisException;

public class ConstructorInstantiator<T> implements InstanceFactory<T> {
    public final Constructor<T> constructor;

    public ConstructorInstantiator(Class<T> type) {
        constructor = ReflectionHelper.createConstructor(type, getObjectConstructor());
        constructor.setAccessible(true);
    }

    public static Constructor<Object> getObjectConstructor() {
        try {
            return Object.class.getConstructor();
        } catch (NoSuchMethodException e) {
            throw new ObjenesisException(e);
        }
    }

    @Override
    public T newInstance() {
        try {
            return constructor.newInstance();
        } catch (Exception e) {
            throw new ObjenesisException(e);
        }
    }

}
