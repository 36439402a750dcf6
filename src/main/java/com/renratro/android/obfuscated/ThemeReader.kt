/*
 * Each booleanProperty, floatProperty, dimenProperty or intProperty call returns a delegate
 * holding its default and queues a reader for its index. readAttributes opens one TypedArray for
 * the styleable, runs the queued readers in the order the properties were made, and recycles the
 * array even if a reader throws. Readers queued after readAttributes has run are never called, so
 * the delegates have to exist before that call.
 */
package com.renratro.android.obfuscated

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Reads a view's styleable attributes into properties: each property starts at its default and,
 * once [readAttributes] has run, holds the value the layout or style gave (the default when none).
 */
class ThemeReader(private val styleable: IntArray) {
    private val readers = ArrayList<(TypedArray) -> Unit>()

    fun booleanProperty(default: Boolean, index: Int) = property(default, index) { array, value -> array.getBoolean(index, value) }

    fun floatProperty(default: Float, index: Int) = property(default, index) { array, value -> array.getFloat(index, value) }

    fun dimenProperty(default: Float, index: Int) = property(default, index) { array, value -> array.getDimension(index, value) }

    /**
     * An attribute given as a colour literal is read with getColor and anything else with getInt;
     * a null peekValue type falls outside the range and takes getInt.
     */
    fun intProperty(default: Int, index: Int) = property(default, index) { array, value ->
        if (array.peekValue(index)?.type in android.util.TypedValue.TYPE_FIRST_COLOR_INT..android.util.TypedValue.TYPE_LAST_COLOR_INT) {
            array.getColor(index, value)
        } else {
            array.getInt(index, value)
        }
    }

    fun readAttributes(context: Context, set: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        val array = context.obtainStyledAttributes(set, styleable, defStyleAttr, defStyleRes)
        try {
            readers.forEach { it(array) }
        } finally {
            array.recycle()
        }
    }

    private fun <T> property(default: T, index: Int, read: (TypedArray, T) -> T): ReadWriteProperty<Any, T> {
        val holder = Holder(default)
        // An attribute missing from the array leaves the holder as it is, and the holder's current
        // value is passed to read as the fallback.
        readers += { array -> if (array.hasValue(index)) holder.value = read(array, holder.value) }
        return holder
    }

    private class Holder<T>(var value: T) : ReadWriteProperty<Any, T> {
        override fun getValue(thisRef: Any, property: KProperty<*>) = value

        override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
            this.value = value
        }
    }
}
