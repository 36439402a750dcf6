package com.renratro.android.obfuscated

/**
 * A property that is read from a receiver of type [T] and can expose its delegate.
 */
interface DelegatedProperty<T, out V> : ValueProperty<V>, OneArgFunction<T, V> {
    /**
     * Returns the delegate of the property.
     *
     * @param receiver the receiver to read the delegate from.
     */
    fun getDelegate(receiver: T): Any?

    /**
     * Returns the getter for the delegated property.
     */
    val getter: Getter<T, V>

    /**
     * Represents a getter for a delegated property.
     */
    interface Getter<in T, out V> : ValueProperty.Getter<V>, OneArgFunction<T, V>
}
